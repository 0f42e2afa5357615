/*
 * Builds absolute paths by joining the external storage root with relative paths, and creates the
 * app's folders and files there. createFile is the main entry point: when external storage is not
 * mounted it uses the app's internal files folder. Otherwise it makes the BraroVan parent folder
 * and then the requested folder, and falls back to the public Pictures/BraroVan folder when either
 * step fails. createDirectory always makes the parent first because it uses a single-level mkdir.
 */
package com.ixvivio.storage;

import android.content.Context;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.ixvivio.Utils.Util;

import java.io.File;
import java.io.IOException;

/**
 * Path helpers and file creation under the external storage root. Relative paths are joined with
 * "/", for example "BraroVan/temp".
 */
public class FileStorage {
    public static final String PHOTO_STORAGE_DIRECTORY_PATH = "BraroVan/BraroVan";
    public static final String PARENT_DIRECTORY = "BraroVan";
    public static final String TEMP_DIRECTORY_PATH = "BraroVan/temp";
    /**
     * Unlike the other path constants this one is not final, so the temp photo name can be
     * reassigned at run time; deleteTemporaryFile reads its current value.
     */
    public static String TEMP_PHOTO_FILE_NAME = "braroVan_photo.jpg";

    public static void deleteTemporaryFile() {
        String filePath = getAbsolutePath(TEMP_DIRECTORY_PATH + "/" +
                TEMP_PHOTO_FILE_NAME);
        File file = new File(filePath);
        // The delete result is ignored, so a missing file is not an error.
        file.delete();
    }

    public static boolean createParentDirectory() {
        String path = getAbsolutePath(PARENT_DIRECTORY);
        File f = new File(path);
        if (!f.exists()) {
            // mkdir makes only the last level, which works here because the parent of this folder
            // is the storage root itself.
            if (!f.mkdir()) {
                Util.loge("Failed to Create Directory");
                return false;
            } else
                Util.logd("Directory Created");
        } else {
            Util.logd("Directory Already Exist");
        }
        return true;
    }

    public static boolean directoryExists() {
        String path = getAbsolutePath(PARENT_DIRECTORY);
        File f = new File(path);
        return f.exists();
    }

    public static boolean createDirectory(String relativePath) {
        boolean result = false;
        if (createParentDirectory()) {
            String path = getAbsolutePath(relativePath);
            File f = new File(path);
            if (!f.exists()) {
                // Single-level mkdir: a relative path like "BraroVan/temp" succeeds once the
                // parent exists, but "BraroVan/a/b" fails unless "BraroVan/a" already exists.
                if (!f.mkdir()) {
                    Util.loge("Failed to Create Directory");
                    return false;
                } else
                    Util.logd("Directory Created");
            } else {
                Util.logd("Directory Already Exist");
            }
            result = true;
        }
        return result;
    }

    public static String getAbsolutePath(String relativePath) {
        return Environment.getExternalStorageDirectory().toString() + "/" +
                relativePath;
    }

    public static String getFileDirectory() {
        return getAbsolutePath(PHOTO_STORAGE_DIRECTORY_PATH);
    }

    /**
     * Produces a name like "BraroVan_<millis>.jpg". Two calls within the same millisecond
     * return the same name.
     */
    public static String getFileName() {
        Time time = new Time();
        time.setToNow();
        long millis = time.toMillis(true);
        return "BraroVan_" + millis + ".jpg";
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts as writable; MEDIA_MOUNTED_READ_ONLY gives false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Creates a file in the public Pictures/BraroVan folder. Returns null if that file already
     * exists, because createNewFile then returns false, or if a folder or the file cannot be made.
     */
    public static File createPublicStorageFile(String fileName) {
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File file = null;
        try {
            // The result is ignored; mkdirs on the BraroVan subfolder below also creates this
            // parent if it is still missing.
            path.mkdirs();
            file = new File(path, PARENT_DIRECTORY);
            if (!file.exists() && !file.mkdirs())
                return null;

            file = new File (file, fileName);
            if (file.createNewFile()) {
                Log.d("BraroVan", "Created Public Storage File");
                return file;
            }
        }catch(Exception ex) {
            Log.e("Exception", "Exception :"+ex);
        }
        Log.d("BraroVan", "Unable To Create Public Storage File");
        return null;
    }

    public static File createFile(Context context, String relativePath, String fileName) {
        File f = null;
        if (!isExternalStorageWritable()) {
            Log.d("BraroVan", "External Storage is Not Writable");
            // The internal fallback ignores relativePath, so the file lands directly in the files
            // folder, and an existing file is returned as is.
            f = new File (context.getFilesDir(), fileName);
            try {
                if (!f.exists()) {
                    if (f.createNewFile()) {
                        return f;
                    } else {
                        return null;
                    }
                }
                return f;
            } catch (Exception e) {
                Util.loge("IO EXCEPTION:  " + e);
                return null;
            }
        }
        Log.d("BraroVan", "External Storage is Writable");

        // A failure to make the folder, or to create the file below, routes to the public
        // Pictures/BraroVan folder, which can itself return null.
        if (!createDirectory(relativePath)) {
            Log.d("BraroVan", "Public Directory Creation Failed");
            f = createPublicStorageFile(fileName);
        } else {
            Log.d("BraroVan", "Creating File in BraroVan Folder");
            String path = getAbsolutePath(relativePath);
            f = new File(path, fileName);

            try {
                // An existing file is kept and returned unchanged; only a new file that cannot be
                // created, or an IOException, triggers the public fallback.
                if (!f.exists()) {
                    if (f.createNewFile())
                        Log.d("BraroVan", "Created File");
                    else
                        f = createPublicStorageFile(fileName);
                }
            } catch (IOException e) {
                Util.logd("IO EXCEPTION:  " + e);
                f = createPublicStorageFile(fileName);
            }
        }
        return f;
    }
}
