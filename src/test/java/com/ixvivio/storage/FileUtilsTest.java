package com.ixvivio.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /** Answers every query with one row whose DATA column names a photo. */
    public static class PhotoProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"/storage/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pathOfFileAndContentUris() {
        Robolectric.setupContentProvider(PhotoProvider.class, MediaStore.AUTHORITY);
        assertEquals("/sdcard/a b.jpg",
                FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.fromFile(new File("/sdcard/a b.jpg"))));
        assertEquals("/storage/DCIM/42.jpg", FileUtils.getPath(RuntimeEnvironment.getApplication(),
                Uri.parse("content://media/external/images/media/42")));
        assertNull(FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.parse("http://host/a.jpg")));
    }
}
