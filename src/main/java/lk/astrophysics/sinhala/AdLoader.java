package lk.astrophysics.sinhala;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import lk.astrophysics.sinhala.ads.AdType;

/**
 * Loads a screen's ad into its container. No ad network is built into the app, so every screen
 * asks for AdType.NONE: nothing is loaded and the container is hidden.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void load(Activity activity, ViewGroup container, AdType type, boolean delayed) {
        if (container != null && type == AdType.NONE) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
