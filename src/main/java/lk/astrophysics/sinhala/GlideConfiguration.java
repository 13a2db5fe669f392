package lk.astrophysics.sinhala;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 options) {
        // Decoded images prefer ARGB_8888, 32-bit color per pixel.
        options.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }
}
