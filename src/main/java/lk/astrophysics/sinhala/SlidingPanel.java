package lk.astrophysics.sinhala;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The caption panel at the foot of a photo page, which slides down out of sight and back. */
public class SlidingPanel extends LinearLayout {
    private static final long SLIDE_MILLIS = 250;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows or hides the panel, sliding when animate is set and at once otherwise. */
    public void show(final boolean show, boolean animate) {
        animate().cancel();
        if (!animate) {
            setTranslationY(0f);
            setVisibility(show ? VISIBLE : GONE);
            return;
        }
        if (show) {
            if (getVisibility() != VISIBLE) {
                setTranslationY(getHeight());
                setVisibility(VISIBLE);
            }
            animate().translationY(0f).setDuration(SLIDE_MILLIS).withEndAction(null);
        } else {
            animate().translationY(getHeight()).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                    setTranslationY(0f);
                }
            });
        }
    }
}
