// Stand-in for PhotoView's matrix-change listener: onMatrixChanged runs on every change of the
// display matrix, with the displayed image's bounds.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
