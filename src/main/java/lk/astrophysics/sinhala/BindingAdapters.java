package lk.astrophysics.sinhala;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/** Setters that the item bindings call for their views. */
public final class BindingAdapters {
    private BindingAdapters() {
    }

    public static void setTextSize(TextView view, float px) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public static void setTextColor(TextView view, ColorStateList colors) {
        if (colors != null) {
            view.setTextColor(colors);
        }
    }

    /** Shows the model's placeholder until an image arrives. */
    public static void setImageModel(ImageView view, ImageModel model) {
        if (model != null && model.placeholderResId != 0 && view.getDrawable() == null) {
            view.setImageResource(model.placeholderResId);
        }
    }

    /**
     * Loads the image at url into an image view through Glide, so that the app's GlideModule
     * applies; the view model held under R.id.item_view_model then gets the image's Palette. A view
     * that shows no image is left as it is.
     */
    public static void bindImageUrl(final View view, String url) {
        if (!(view instanceof ImageView) || url == null || url.isEmpty()) {
            return;
        }
        Glide.with(view.getContext()).load(url).asBitmap().into(new BitmapImageViewTarget((ImageView) view) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                super.onResourceReady(bitmap, animation);
                Object viewModel = view.getTag(R.id.item_view_model);
                if (viewModel instanceof ItemViewModel) {
                    ((ItemViewModel) viewModel).setPalette(Palette.from(bitmap).generate());
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                // Keeps the placeholder that the image model set.
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Keeps the placeholder that the image model set.
            }
        });
    }
}
