package lk.astrophysics.sinhala;

import android.content.Context;
import android.content.Intent;

/** Builds the intents that open the app's screens. */
public final class ActivityIntents {
    private ActivityIntents() {
    }

    public static Intent create(Context context, Class<?> activityClass) {
        return new Intent(context, activityClass);
    }
}
