// Stand-in for PhotoView's matrix-change listener, under its shrunk name: a() runs on every change
// of the display matrix.
package com.github.chrisbanes.photoview;

public interface d {
    void a();
}
