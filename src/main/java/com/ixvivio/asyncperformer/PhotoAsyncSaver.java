/*
 * Runs once per task, with the bitmap as the first parameter. doInBackground creates the target
 * file through FileStorage, compresses the bitmap into it at JPEG quality 100, then inserts a
 * MediaStore row pointing at the file's path. onPostExecute passes the resulting Uri and the File
 * to the delegate. mFile is set on the background thread and read on the UI thread afterwards.
 */
package com.ixvivio.asyncperformer;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.ixvivio.Utils.Util;
import com.ixvivio.interfaces.PhotoAsyncSaved;
import com.ixvivio.storage.FileStorage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the bitmap as a JPEG into the app's photo folder and registers it in MediaStore. The
 * callback runs on the UI thread with the MediaStore Uri, or the file's Uri when MediaStore gives
 * none. The Uri is null only when the file could not be written.
 */
public class PhotoAsyncSaver extends AsyncTask<Bitmap, Void, Uri> {
    private Context mContext;
    private PhotoAsyncSaved mDelegate;
    private File mFile;

    public PhotoAsyncSaver(Context context, PhotoAsyncSaved delegate) {
        mContext = context;
        mDelegate = delegate;
    }

    @Override
    protected Uri doInBackground(Bitmap... params) {
        try {
            mFile = FileStorage.createFile(mContext, FileStorage.PHOTO_STORAGE_DIRECTORY_PATH, FileStorage.getFileName());
            // try-with-resources closes the stream even when compress returns false or throws.
            try (FileOutputStream fos = new FileOutputStream(mFile)) {
                if (!params[0].compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    return null;
                }
            }
        } catch (Exception e) {
            // Any failure creating or writing the file is logged and gives a null Uri.
            Util.loge("PhotoAsyncSaver: " + e);
            return null;
        }

        // MediaStore refuses a _data insert on newer platforms; the file's own Uri stands in then.
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, mFile.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Util.loge("PhotoAsyncSaver: " + e);
        }
        return uri != null ? uri : Uri.fromFile(mFile);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        // If file creation threw, mFile is still null here. Otherwise it is the created file, even
        // when writing it failed.
        mDelegate.onPhotoSaved(uri, mFile);
    }
}
