/*
 * Runs WallpaperManager.setBitmap for the first bitmap passed to execute on the AsyncTask's
 * background thread. It then hands the outcome to the listener on the main thread: true when the
 * wallpaper was set, and false on an IOException.
 */
package lk.astrophysics.sinhala;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;

/** Sets a bitmap as the wallpaper off the main thread and reports whether it worked. */
public class WallpaperSetTask extends AsyncTask<Bitmap, Void, Boolean> {
    private final Context context;
    private final WallpaperSetListener listener;

    public interface WallpaperSetListener {
        void onWallpaperSet(boolean success);
    }

    public WallpaperSetTask(Context context, WallpaperSetListener listener) {
        // Keeps only the application context, so the task holds no caller's activity while it
        // runs.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Bitmap... bitmaps) {
        try {
            // Only bitmaps[0] is used, so execute must be given at least one bitmap.
            WallpaperManager.getInstance(context).setBitmap(bitmaps[0]);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread after doInBackground, so the listener must be non-null.
        listener.onWallpaperSet(success);
    }
}
