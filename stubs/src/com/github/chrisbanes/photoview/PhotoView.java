// Stand-in for the PhotoView library's PhotoView: an ImageView that zooms with pinch gestures
// (scale 1..3) and pans with a drag while zoomed.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private final RectF rect = new RectF();
    private float scale = 1f;
    private boolean allowParentIntercept = true;
    private OnMatrixChangedListener listener;
    private final ScaleGestureDetector scaler;
    private final GestureDetector dragger;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector g) {
                float target = Math.max(1f, Math.min(3f, scale * g.getScaleFactor()));
                if (target == 1f) zoom.reset();
                else zoom.postScale(target / scale, target / scale, g.getFocusX(), g.getFocusY());
                scale = target;
                apply();
                return true;
            }
        });
        // Only scrolling is handled: unlike the library, there is no double-tap zoom and no fling
        // of a zoomed image.
        dragger = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f || scaler.isInProgress()) return false;
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    public float getScale() {
        return scale;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentIntercept = allow;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoom == null) return; // called from ImageView's constructor, before the fields exist
        zoom.reset();
        scale = 1f;
        apply();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        zoom.reset();
        scale = 1f;
        apply();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        apply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        // While zoomed this always blocks the parent; the library, with intercept on edge allowed,
        // hands the drag back to the parent once the image reaches the edge it is dragged toward.
        if (parent != null && (!allowParentIntercept || scale > 1f || event.getPointerCount() > 1)) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        scaler.onTouchEvent(event);
        dragger.onTouchEvent(event);
        return true;
    }

    /** Shows the fit-centre base matrix times the zoom, keeping the zoomed image over the view. */
    private void apply() {
        Drawable drawable = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        base.reset();
        if (drawable != null && w > 0 && h > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            base.setRectToRect(rect, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            shown.set(base);
            shown.postConcat(zoom);
            shown.mapRect(rect);
            zoom.postTranslate(limit(rect.left, rect.right, w), limit(rect.top, rect.bottom, h));
        }
        shown.set(base);
        shown.postConcat(zoom);
        setImageMatrix(shown);
        if (listener != null) {
            RectF shownRect = new RectF();
            if (drawable != null) {
                shownRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                shown.mapRect(shownRect);
            }
            listener.onMatrixChanged(shownRect);
        }
    }

    /** The shift that centres a span smaller than the view, or closes a gap at either edge. */
    private static float limit(float start, float end, int size) {
        if (end - start <= size) return (size - start - end) / 2f;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
