/*
 * Reads, writes and deletes JPEG bitmaps in the app's private internal files folder, logging each
 * file name through PhotoFilterStats first. It also writes lists of bitmaps into the first
 * external cache folder. The static helpers take a Context on every call. saveFilesInExternalCache
 * needs an instance; it hands each file to writeDataToFile and returns null as soon as any file
 * fails.
 */
package com.ixvivio.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.brarovan.PhotoFilterStats;
import com.ixvivio.Utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class TorroBexExternalStorage {
    private static String cache_dir = null;

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts here, unlike isExternalStorageWritable, which needs full
        // mounting.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static Bitmap decodeFileToBitmap(Context context, String filename, Bitmap bmp)
            throws IOException {
        if (filename != null)
            PhotoFilterStats.addStat("Reading File With Name: "+filename);
        else
            PhotoFilterStats.addStat("Reading File With Name: (null)");

        Bitmap bitmap = null;
        // Opens the bare name in the app's private files folder and throws FileNotFoundException
        // when the file is missing.
        FileInputStream fis = context.getApplicationContext().openFileInput(filename);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = 1;
        // A non-null bmp is offered as memory to reuse for the decode; null lets BitmapFactory
        // allocate a new bitmap.
        options.inBitmap = bmp;
        try {
            bitmap = BitmapFactory.decodeStream(fis, null, options);
        } finally {
            fis.close();
        }
        return bitmap;
    }

    public static void deleteFileWithName(Context context, String filename) {
        if (filename != null)
            PhotoFilterStats.addStat("Deleting File With Name: "+filename);
        else
            PhotoFilterStats.addStat("Deleting File With Name: (null)");

        try {
            // Any exception is swallowed, and a missing file is not reported.
            context.deleteFile(filename);
        } catch (Exception e) {}
    }

    public static void saveFileInternally(Context context, String filename, Bitmap bmp)
            throws IOException {
        if (filename != null)
            PhotoFilterStats.addStat("Saving File With Name: "+filename);
        else
            PhotoFilterStats.addStat("Saving File With Name: (null)");
        // MODE_PRIVATE replaces an existing file of the same name; the JPEG is written at quality
        // 100.
        FileOutputStream fos = context.getApplicationContext().openFileOutput(filename,
                Context.MODE_PRIVATE);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
    }

    public ArrayList<String> saveFilesInExternalCache(Context context, ArrayList<Bitmap> bitmaps)
            throws IOException {
        if (!isExternalStorageWritable())
            return null;

        File temp_file;
        // Only the first of the external cache folders is used.
        String path = ContextCompat.getExternalCacheDirs(context)[0].getAbsolutePath();
        ArrayList<String> result = new ArrayList<>();
        File f = null;
        int count = 0;
        for (Bitmap bmp : bitmaps) {
            // Names depend only on the position in the list, so three bitmaps become temp0.jpg,
            // temp1.jpg and temp2.jpg and overwrite the files of an earlier call.
            f = new File(path+"/temp"+count+".jpg");
            if (!f.exists()) if (f.createNewFile()) {
                temp_file = writeDataToFile(f, bmp);
                if (temp_file == null)
                    return null;

                result.add(temp_file.getAbsolutePath());
            }
            else {
                // A failed create, or a failed write in either branch, returns null and drops the
                // paths gathered so far, though files already written remain.
                return null;
            }
            else {
                temp_file = writeDataToFile(f, bmp);
                if (temp_file == null)
                    return null;

                result.add(temp_file.getAbsolutePath());
            }
            count++;
        }
        return result;
    }

    /**
     * Returns the same File on success and null when the file cannot be opened or the flush fails;
     * the result of compress is not checked.
     */
    private File writeDataToFile(File mFile, Bitmap bitmap) {
        try {
            OutputStream outStream = new FileOutputStream(mFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            try {
                outStream.flush();
                Util.closeSilently(outStream);
            } catch (IOException e) {
                Util.logd("Error Flushing Stream: "+e);
                mFile = null;
            }
        } catch (FileNotFoundException e) {
            Util.logd("Error: "+e);
            mFile = null;
        }
        return mFile;
    }
}
