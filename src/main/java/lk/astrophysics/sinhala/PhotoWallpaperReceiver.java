/*
 * Finishes downloads that trackDownload recorded earlier in a private preferences file, keyed by
 * download id with true for wallpaper and false for gallery. On the download-complete broadcast,
 * onReceive consumes the record and asks DownloadManager for the file's local path if the download
 * succeeded. It then either sets the file as the wallpaper and shows a toast saying whether that
 * worked, or has the media scanner index it. A download that was not tracked before its broadcast
 * arrives is ignored.
 */
package lk.astrophysics.sinhala;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finishes the photo pager's downloads: a download tracked as a wallpaper becomes the wallpaper and
 * the user is told; a photo saved to the gallery is handed to the media scanner.
 */
public class PhotoWallpaperReceiver extends BroadcastReceiver {
    /**
     * Shared by trackDownload and onReceive; each key is a download id written as a decimal
     * string.
     */
    private static final String PREFERENCES = "photo_downloads";

    /** Remembers that the download is to become the wallpaper, or a gallery photo. */
    public static void trackDownload(Context context, long downloadId, boolean wallpaper) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(String.valueOf(downloadId), wallpaper).apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // A missing id extra reads as -1, which only matches a record if that id was tracked.
        String key = String.valueOf(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L));
        SharedPreferences tracked = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Any completed download with no record here is left alone.
        if (!tracked.contains(key)) {
            return;
        }
        boolean wallpaper = tracked.getBoolean(key, false);
        // The record is removed before the outcome is known, so each tracked download is handled
        // at most once.
        tracked.edit().remove(key).apply();

        String path = null;
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(Long.parseLong(key)));
        if (cursor != null) {
            // path stays null for a missing row or for any status other than successful; the
            // wallpaper branch then reports failure and the gallery branch does nothing.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL) {
                // The local URI string is parsed and reduced to its path, which both
                // FileInputStream and the scanner take.
                path = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
            }
            cursor.close();
        }

        if (wallpaper) {
            boolean success = false;
            if (path != null) {
                // try-with-resources closes the stream whether setStream returns or throws.
                try (InputStream in = new FileInputStream(path)) {
                    WallpaperManager.getInstance(context).setStream(in);
                    success = true;
                } catch (IOException e) {
                    success = false;
                }
            }
            Toast.makeText(context, success ? R.string.wallpaper_set_successfully : R.string.failed_to_set_wallpaper,
                    Toast.LENGTH_LONG).show();
        } else if (path != null) {
            // With a null MIME type the scanner works out the type itself, and with a null
            // callback nothing waits for the scan to finish.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }
}
