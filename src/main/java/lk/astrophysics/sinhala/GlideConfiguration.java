/*
 * As a GlideModule, it sets Glide's decode format to prefer ARGB_8888, which uses four bytes per
 * pixel, and it registers no components of its own.
 */
package lk.astrophysics.sinhala;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // No components beyond Glide's defaults.
    }
}
