/*
 * Converts dp and sp to pixels with the context's display metrics. The sp conversion also follows
 * the user's font scale.
 */
package lk.astrophysics.sinhala;

import android.content.Context;
import android.util.TypedValue;

/** Converts density-independent sizes to pixels. */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        // For example, 16dp at density 2.0 gives 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
