package lk.astrophysics.sinhala;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The photo pager. A pinch on a zoomable page can leave ViewPager with a pointer index it no longer
 * has; such a gesture is left to the page instead of failing.
 */
public class VolleyImageViewPager extends ViewPager {
    public VolleyImageViewPager(Context context) {
        super(context);
    }

    public VolleyImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
