/*
 * Static helpers shared across the app: bitmap recycling, stream closing, photo rotation lookup,
 * cache folder choice and logging under one tag. getRotationAngle is the involved one: for content
 * Uris it asks the MediaStore ORIENTATION column first and only falls back to the EXIF tag read
 * from the stream.
 */
package com.ixvivio.Utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;

public class Util {
    private static final String TAG = "BraroVan";

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so a second call on the same bitmap does
        // nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * True for http and https addresses, which are loaded through the HTTP cache.
     */
    public static boolean isExternalUrl(String url) {
        // The prefix check is case sensitive, and a null url throws.
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * Clockwise rotation in degrees that the photo needs to stand upright. MediaStore's
     * ORIENTATION column is used when the Uri has one, otherwise the EXIF orientation tag.
     */
    public static int getRotationAngle(Context context, Uri uri) throws Exception {
        // Uris without the content scheme, such as file Uris, go straight to EXIF.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                    // A missing column, an empty result or a null value falls through to the EXIF
                    // path instead of returning 0.
                    if (column >= 0 && cursor.moveToFirst() && !cursor.isNull(column)) {
                        return cursor.getInt(column);
                    }
                } finally {
                    // The finally block closes the cursor on the early return as well.
                    cursor.close();
                }
            }
        }

        InputStream is = context.getContentResolver().openInputStream(uri);
        try {
            ExifInterface exif = new ExifInterface(is);
            // Only the three plain rotations are mapped. Mirrored or other EXIF values, and a
            // missing tag, count as 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } finally {
            closeSilently(is);
        }
    }

    public static void closeSilently(Closeable closeable) {
        try {
            // Any exception from close is swallowed; a null argument ends here too, as its
            // NullPointerException is caught.
            closeable.close();
        } catch (Exception e) {
        }
    }

    /**
     * A folder of the given name in the external cache when external storage is mounted,
     * otherwise in the internal cache.
     */
    public static File getDiskCacheDir(Context context, String name) {
        File cacheDir = null;
        // getExternalCacheDir can return null even when storage is mounted, so the internal cache
        // serves as the fallback in either case.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        // Only the File object is built here; the folder itself is not created.
        return new File(cacheDir, name);
    }

    public static void logd(String message) {
        Log.d(TAG, message);
    }

    public static void loge(String message) {
        Log.e(TAG, message);
    }

    public static void logi(String message) {
        Log.i(TAG, message);
    }
}
