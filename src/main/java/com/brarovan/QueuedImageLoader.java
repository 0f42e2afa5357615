/*
 * Callers queue views with addTask and then execute the task once, and the worker thread walks the
 * list in order. A file or content photo is decoded twice: first for its bounds, then for pixels
 * at a power-of-two sample. URL photos come from one HttpCacheLib that is opened on demand and
 * closed after the loop. Each result is posted to the handler in queue order. A failure for one
 * view is logged and delivers null, with whatever sizes were read so far (zero if none), without
 * stopping the rest.
 */
package com.brarovan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.brarovan.views.editorhandlingviews.ICImageView;
import com.ixvivio.Utils.Util;
import com.ixvivio.storage.HttpCacheLib;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads the photos of the queued views one after another on a worker thread, each sampled down
 * to no less than the size its view asks for. The original size goes to the view's out params,
 * then the bitmap, or null when the photo can't be decoded, goes to the callback on the handler's
 * thread.
 */
public class QueuedImageLoader extends AsyncTask<Void, Void, Void> {
    private ArrayList<ICImageView> mImageViews = new ArrayList<ICImageView>();
    private BitmapAsyncLoadedCallback mCallback;
    private Handler mHandler;
    private boolean mHttp;

    public QueuedImageLoader(BitmapAsyncLoadedCallback callback, Handler handler) {
        this(callback, handler, false);
    }

    /**
     * With http set, every queued photo is a URL and is read through the HTTP disk cache.
     */
    public QueuedImageLoader(BitmapAsyncLoadedCallback callback, Handler handler, boolean http) {
        mCallback = callback;
        mHandler = handler;
        mHttp = http;
    }

    public void addTask(ICImageView imageView) {
        mImageViews.add(imageView);
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpCacheLib httpCache = null;
        for (final ICImageView imageView : mImageViews) {
            Bitmap bitmap = null;
            int width = 0;
            int height = 0;
            try {
                int requiredWidth = imageView.getRequiredPhotoWidth();
                int requiredHeight = imageView.getRequiredPhotoHeight();
                if (mHttp) {
                    if (httpCache == null) {
                        // Created on the first URL view, from that view's context, and reused for
                        // the rest of the queue.
                        httpCache = new HttpCacheLib(imageView.getContext());
                    }
                    // The cache keeps the downloaded size to itself, so the loaded size stands
                    // for the original.
                    bitmap = httpCache.getBitmap(imageView.getImageUriString(), requiredWidth, requiredHeight);
                    // If the cache returns null, getWidth throws and the catch below leaves both
                    // sizes at 0.
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the header is read and no pixels are allocated; outWidth and outHeight
                    // are filled while the decode returns null.
                    options.inJustDecodeBounds = true;
                    // decode opens a fresh stream for each pass, because the first pass consumes
                    // its stream.
                    decode(imageView, options);
                    width = options.outWidth;
                    height = options.outHeight;
                    // Example: a 4000x3000 photo for a 900x700 view gets sample 4, which decodes
                    // to 1000x750.
                    options.inSampleSize = getSampleSize(width, height, requiredWidth, requiredHeight);
                    options.inJustDecodeBounds = false;
                    bitmap = decode(imageView, options);
                }
            } catch (Exception e) {
                Util.loge("QueuedImageLoader: " + e);
            } catch (OutOfMemoryError e) {
                Util.loge("QueuedImageLoader: " + e);
            }

            // Copied into finals for the Runnable, because the loop moves on before the post runs.
            final Bitmap result = bitmap;
            final int outWidth = width;
            final int outHeight = height;
            // run executes on the handler's thread, which has to be the one that owns the view,
            // since it changes the view.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Set before the bitmap, because setImageBitmap computes the zoom limits from
                    // them.
                    imageView.setOutParamsDimensions(outWidth, outHeight);
                    mCallback.onPhotoLoaded(result, imageView);
                }
            });
        }
        if (httpCache != null) {
            // Closed only after the whole queue, so one cache serves every URL view.
            httpCache.close();
        }
        return null;
    }

    private static Bitmap decode(ICImageView imageView, BitmapFactory.Options options) throws IOException {
        InputStream is = openPhoto(imageView);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            Util.closeSilently(is);
        }
    }

    /**
     * The view's original photo: a content Uri when isUri(), else a file path.
     */
    static InputStream openPhoto(ICImageView imageView) throws IOException {
        String uriString = imageView.getImageUriString();
        if (imageView.isUri()) {
            // Content Uris are opened through the ContentResolver; anything else is treated as a
            // plain file path.
            return imageView.getContext().getContentResolver().openInputStream(Uri.parse(uriString));
        }
        return new FileInputStream(uriString);
    }

    /**
     * The largest power of two that keeps at least requiredWidth x requiredHeight.
     */
    static int getSampleSize(int width, int height, int requiredWidth, int requiredHeight) {
        int sampleSize = 1;
        // Both halved sides must stay at or above their required size. Trace for 4000x3000 with
        // 900x700: 2000x1500 passes giving 2, 1000x750 passes giving 4, 500 is below 900 so the
        // result is 4. A photo already smaller than required keeps 1.
        while (width / (sampleSize * 2) >= requiredWidth && height / (sampleSize * 2) >= requiredHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public interface BitmapAsyncLoadedCallback {
        /**
         * Called on the handler's thread once per queued view, with null when loading failed.
         */
        void onPhotoLoaded(Bitmap result, ICImageView imageView);
    }
}
