/*
 * A worker thread walks the given views in order. For each one, decodeRegion rebuilds the visible
 * part from the original photo and saveFileInternally overwrites the view's stored file. A
 * Runnable posted to the main thread then switches the view to enhance mode with the new bitmap.
 * If rebuilding or saving fails, the stored low-resolution file is read back instead. If that
 * fails too, the view gets null.
 */
package com.brarovan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.brarovan.views.editorhandlingviews.ICImageView;
import com.ixvivio.Utils.Util;
import com.ixvivio.storage.TorroBexExternalStorage;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Ends the transformation step for views whose visible part needs more pixels than they hold.
 * Each view's region is decoded again from the original photo at the size the view asks for,
 * turned upright, and stored under the view's file name in place of the low-resolution save.
 * The view then enters state 13 with that bitmap on the UI thread.
 */
public class TransformationStepFinaliser extends AsyncTask<Void, Void, Void> {
    private ArrayList<ICImageView> mImageViews;
    /**
     * Bound to the main looper, so posts reach the UI thread whichever thread builds the task.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public TransformationStepFinaliser(ArrayList<ICImageView> imageViews) {
        mImageViews = imageViews;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (final ICImageView imageView : mImageViews) {
            Context context = imageView.getContext();
            Bitmap bitmap = null;
            try {
                bitmap = decodeRegion(imageView);
                TorroBexExternalStorage.saveFileInternally(context, imageView.getFileStorageName(), bitmap);
            } catch (Exception | OutOfMemoryError e) {
                Util.loge("TransformationStepFinaliser: " + e);
                // When the save threw after a successful decode, the decoded bitmap is freed
                // before the fallback read.
                Util.recycleBitmap(bitmap);
                // The manager saved the transformed low-resolution bitmap under the same name.
                try {
                    bitmap = TorroBexExternalStorage.decodeFileToBitmap(context, imageView.getFileStorageName(), null);
                } catch (Exception ex) {
                    // The view is still posted with null, so it leaves the transformation step
                    // either way.
                    bitmap = null;
                }
            }

            final Bitmap result = bitmap;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setState(ICImageView.STATE_ENHANCE_MODE);
                    imageView.setImageBitmap(result);
                }
            });
        }
        return null;
    }

    /**
     * The rect is in the original photo's pixels, unrotated. The result is mutable ARGB_8888, so
     * the filters can decode the stored file back into it.
     */
    private static Bitmap decodeRegion(ICImageView imageView) throws Exception {
        InputStream is = QueuedImageLoader.openPhoto(imageView);
        BitmapRegionDecoder decoder;
        try {
            // newInstance reads the stream's data on creation, so the stream is closed before any
            // region is decoded.
            decoder = BitmapRegionDecoder.newInstance(is, false);
        } finally {
            Util.closeSilently(is);
        }
        // Copied so that intersect changes only this rect.
        Rect rect = new Rect(imageView.getBitmapRegionRect());
        // Clips the rect to the photo; example: a rect from 3800 to 4200 on a 4000 px wide photo
        // becomes 3800 to 4000.
        rect.intersect(0, 0, decoder.getWidth(), decoder.getHeight());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sampled from the clipped size; example: a 2000x1500 region for 600x400 gets sample 2
        // (1000x750 passes, 500 is below 600), so it decodes at 1000x750.
        options.inSampleSize = QueuedImageLoader.getSampleSize(rect.width(), rect.height(),
                imageView.getRequiredRegionWidth(), imageView.getRequiredRegionHeight());
        Bitmap region = decoder.decodeRegion(rect, options);
        // The decoder holds native memory and is not needed after the one region.
        decoder.recycle();

        // Rotated about the centre, with the sides swapped at 90 and 270.
        int orientation = imageView.getOrientation();
        boolean swap = orientation == 90 || orientation == 270;
        // Example: a 1000x750 region at 90 degrees gives a 750x1000 bitmap. Drawing at (-125, 125)
        // puts the region's centre on the bitmap's centre, and rotating about it turns the region
        // to fill the bitmap exactly.
        int width = swap ? region.getHeight() : region.getWidth();
        int height = swap ? region.getWidth() : region.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.rotate(orientation, width / 2f, height / 2f);
        canvas.drawBitmap(region, (width - region.getWidth()) / 2f, (height - region.getHeight()) / 2f, null);
        region.recycle();
        return bitmap;
    }
}
