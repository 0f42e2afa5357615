/*
 * Turns a Uri into a file system path according to its scheme and provider. A file Uri yields its
 * own path, and a primary external storage document is joined onto the external storage directory.
 * An image document from the media provider is looked up by id in MediaStore, and any other
 * content Uri is queried for its DATA column; getDataColumn does the querying in both of these
 * cases. Every case it cannot resolve ends in null rather than an exception.
 */
package com.ixvivio.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * The file system path behind a file:// Uri, a MediaStore Uri or a document Uri of the
     * external storage or media providers (images). Null when the Uri has no path.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/photo.jpg" or "image:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // The split above uses a limit of 2, which keeps later colons in the path part, so
            // "primary:a:b.jpg" gives "primary" and "a:b.jpg"; an id without a colon gives one
            // element and fails the length checks.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                    && "primary".equalsIgnoreCase(split[0]) && split.length == 2) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())
                    && "image".equals(split[0]) && split.length == 2) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            // Documents of other providers, other volumes or other media types give null.
            return null;
        }
        // Content Uris that are not documents are queried as they stand, with no selection.
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Reads the DATA column of the first matching row. Providers without that column give null.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // A null cursor or an empty result falls through to the null at the end.
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            // A failing query also gives null; finally closes the cursor on every path, including
            // the early returns.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
