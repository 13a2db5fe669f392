package lk.astrophysics.sinhala;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt: each screen view is written to the
 * log with the screen's type and title.
 */
final class Analytics {
    static final String TAG = "Analytics";

    private Analytics() {
    }

    static void logScreenView(String type, String title) {
        Log.i(TAG, "screen view: " + type + " / " + title);
    }
}
