/*
 * Provides a content provider that plays the device's image store under the MediaStore authority,
 * so gallery code under test reads rows whose files are real PNGs in the app's cache. Tests call
 * install first; it empties the shared row list and registers the provider. Each add then writes a
 * file and appends a row, and the returned item Uri can be turned back into its file with path.
 * query serves both the whole listing and single items from that same static list. settle lets
 * tests wait for work that runs off the main thread and posts back to it.
 */
package com.brarovan.activities;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixvivio.brarovan.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device's photos: a provider for the media authority whose image rows point at
 * PNG files the test writes.
 */
public class DevicePhotos extends ContentProvider {
    /**
     * Full column order of every row. query finds a projected column's value by its position here,
     * so each projected column must be one of these.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_ADDED};
    /**
     * Static and shared by every provider instance and by the static helpers; row i holds id i +
     * 1, which path relies on.
     */
    private static final List<Object[]> rows = new ArrayList<>();
    /** A store the app may not read, as without the storage permission. */
    static boolean unreadable;

    /** Registers an empty store for the media authority. */
    static void install() {
        // Clearing here keeps ids starting at 1 and drops rows left by an earlier test.
        rows.clear();
        // Each test starts readable; a test that needs the permission failure sets unreadable
        // after install.
        unreadable = false;
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
    }

    /** Writes a photo into the bucket's folder and adds its row; returns its MediaStore Uri. */
    static Uri add(String bucket, int orientation, long dateAddedSeconds) throws IOException {
        // Ids run 1, 2, 3... in insertion order because rows only grow between installs.
        long id = rows.size() + 1;
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), bucket);
        // The folder name is the bucket, so photos of one bucket share a directory.
        folder.mkdirs();
        File file = new File(folder, "photo" + id + ".png");
        // The same drawable is copied for every photo, so all files hold identical pixels and
        // differ only in their rows.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.cross_white_black)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The bucket id is cast to long so it boxes as Long, which query's comparator casts row[2]
        // to. For example, photos added to "Camera" twice share one bucket id and sort together.
        rows.add(new Object[]{id, file.getPath(), (long) bucket.hashCode(), bucket, orientation, dateAddedSeconds});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The file path the row of a MediaStore Uri names. */
    static String path(Uri uri) {
        // Inverts add's numbering: the Uri ending in 3 names rows.get(2).
        return (String) rows.get((int) ContentUris.parseId(uri) - 1)[1];
    }

    /** Runs the main looper, with its clock, until the condition holds (the photo fetch runs on its own thread). */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each sleeping 10 ms of real time for the background thread and then
        // advancing the main looper 100 ms, so the wait is capped at about five real seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(condition.getAsBoolean());
        // One more second of looper time lets main-thread work posted after the condition (such as
        // list updates) finish before the test inspects views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Serves both the table Uri (all rows) and an item Uri (the row whose id equals its last path
     * segment). selection, arguments and sort order are ignored.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Mimics the platform refusing a read without the storage permission.
        if (unreadable) {
            throw new SecurityException("no permission to read the photos");
        }
        // Sorting a copy leaves rows in id order, which add and path rely on.
        List<Object[]> matching = new ArrayList<>(rows);
        // Listings come grouped by bucket, as PhoneGalleryPhotos asks; an item Uri gives its row.
        matching.sort(Comparator.comparingLong(row -> (Long) row[2]));
        // The table Uri keeps every row; any other Uri keeps only the row with a matching id, or
        // none.
        if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            matching.removeIf(row -> !uri.getLastPathSegment().equals(String.valueOf(row[0])));
        }
        // A null projection returns all columns in COLUMNS order.
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : matching) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Maps each requested column to its value through its index in COLUMNS, so a
                // projection of {DATA, _ID} yields the path first and then the id.
                values[i] = row[Arrays.asList(COLUMNS).indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "image/png"; }
    /**
     * Rows come only from add; writes through a resolver change nothing.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
