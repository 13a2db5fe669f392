package lk.astrophysics.sinhala;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** Bitmaps of the photo pages. */
public final class ImageUtils {
    /** Largest side, exclusive, that a hardware-accelerated view draws. */
    static final int MAX_SIDE = 2048;
    private static ImageLoader.ImageCache imageCache;

    private ImageUtils() {
    }

    /** The ImageLoader cache that every photo pager shares: an eighth of the heap, by bytes. */
    public static synchronized ImageLoader.ImageCache getImageCache() {
        if (imageCache == null) {
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            imageCache = new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            };
        }
        return imageCache;
    }

    /** A copy halved as often as it takes to bring both sides under MAX_SIDE, keeping the aspect. */
    public static Bitmap scaleDown(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        while (width >= MAX_SIDE || height >= MAX_SIDE) {
            width /= 2;
            height /= 2;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }
}
