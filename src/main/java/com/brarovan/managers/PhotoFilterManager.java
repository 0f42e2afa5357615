/*
 * Applies a photo effect to a bitmap's pixels, either on a new background thread for an image view
 * or synchronously for a plain bitmap. Both paths borrow an int buffer from a pool of Input
 * entries, matched only by pixel count, lock it while in use and unlock it afterwards. The view
 * path reads pixels from the re-decoded file, or after the first decode failure from a per-view
 * ARGB_8888 copy, filters them in place, writes them back into the view's bitmap and posts the
 * display to the view.
 */
package com.brarovan.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.util.Log;

import com.brarovan.PhotoFilterStats;
import com.brarovan.utilities.AsyncExceptionPasser;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.ixvivio.photoeditor.PhotoEffects;
import com.ixvivio.photoeditor.PhotoFilter;
import com.ixvivio.storage.TorroBexExternalStorage;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoFilterManager {
    /**
     * One pooled pixel buffer. The SoftReference lets the garbage collector reclaim the array
     * between uses, and the next borrower then allocates a fresh one.
     */
    class Input {
        boolean isLocked;
        SoftReference<int []> pixels;
        int len;

        Input() {
            isLocked = false;
            pixels = null;
            len = 0;
        }

    }

    private PhotoFilter photoFilter;
    private ArrayList<Input> input_list;
    private ConcurrentHashMap<ICImageView, Bitmap> mBitmapMap;

    /**
     * Set on worker threads and read by later ones, so it is volatile.
     */
    private volatile boolean useBitmapMap;

    public PhotoFilterManager(Context context) {
        photoFilter = new PhotoFilter(context.getAssets());
        input_list = new ArrayList<Input>();
        mBitmapMap = new ConcurrentHashMap<ICImageView, Bitmap>();
        useBitmapMap = false;
    }

    /**
     * Returns at once, and the filtering runs on a new thread. rows serves as the bitmap width and
     * row stride and cols as its height, so rows * cols must equal the bitmap's pixel count.
     */
    public void setEffect(final Context context, final ICImageView icImageView) {
        if (icImageView == null || icImageView.getPhotoBitmap() == null)
            return;

        final int rows = icImageView.getRows();
        final int cols = icImageView.getColumns();
        int len = rows * cols;

        Input _input = null;
        // Matching is on length only: after a 640x480 call finishes, a 480x640 call, also 307200
        // pixels, reuses the same buffer.
        for (Input input : input_list) {
            if ((!input.isLocked) && (input.len == len)) {
                _input = input;
                break;
            }
        }
        if (_input == null) {
            _input = new Input();
            _input.len = len;
            input_list.add(_input);
        }

        // lock it
        _input.isLocked = true;

        // get the pixel array
        int[] pixels = null;
        if (_input.pixels != null) {
            pixels = _input.pixels.get();
        }
        // Either there is no buffer yet or the collector cleared the soft reference, so a new
        // array of len ints is allocated and wrapped.
        if (pixels == null) {
            pixels = new int[len];
            _input.pixels = new SoftReference<int[]>(pixels);
        }

        final Input input = _input;
        final int[] output = pixels;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bmp = icImageView.getPhotoBitmap();

                    // Once a decode has failed, useBitmapMap is set to true and is never reset
                    // here. Every later call then reads from a cached ARGB_8888 copy per view
                    // instead of reloading the file. A view's first copy is decoded from its file,
                    // because the bitmap it shows may already carry an effect.
                    if (useBitmapMap) {
                        Bitmap bitmap = mBitmapMap.get(icImageView);
                        if (bitmap == null) {
                            bitmap = TorroBexExternalStorage.decodeFileToBitmap(context, icImageView.getFileStorageName(), null);
                            mBitmapMap.put(icImageView, bitmap);
                        }

                        // Copies a region rows wide and cols high from the top-left into output,
                        // with offset 0 and stride rows.
                        bitmap.getPixels(output, 0, rows, 0, 0, rows, cols);
                    } else {
                        try {
                            // The return value is ignored, and the pixels are then read from bmp,
                            // the view's bitmap passed as the third argument.
                            TorroBexExternalStorage.decodeFileToBitmap(context,
                                    icImageView.getFileStorageName(),
                                    bmp);
                            bmp.getPixels(output, 0, rows, 0, 0, rows, cols);
                        } catch (Exception e) {

                            // If PhotoFilterStats supplies an exception, that one is reported in
                            // place of the decode failure.
                            Exception statsException = PhotoFilterStats.getStats();
                            if (statsException != null) {
                                AsyncExceptionPasser.addException(statsException);
                            } else {
                                AsyncExceptionPasser.addException(e);
                            }

                            useBitmapMap = true;
                            Bitmap bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
                            mBitmapMap.put(icImageView, bitmap);

                            bitmap.getPixels(output, 0, rows, 0, 0, rows, cols);
                        }
                    }

                    // Filters in place, with the same array as source and destination.
                    photoFilter.setFilter(output, output, rows, cols, icImageView.effect);
                    bmp.setPixels(output, 0, rows, 0, 0, rows, cols);

                    // setImageBitmap touches the view, so it is posted to the view's next
                    // animation frame and not called from this worker thread.
                    ViewCompat.postOnAnimation(icImageView, new Runnable() {
                        @Override
                        public void run() {
                            icImageView.setImageBitmap(bmp);
                        }
                    });
                }catch (Exception e) {
                    Log.e("PhotoFilterManager", "Exception: " + e.toString());
                    AsyncExceptionPasser.addException(e);
                }

                // Runs after the catch, so the buffer is unlocked whether the effect succeeded or
                // threw an Exception.
                input.isLocked = false;
            }
        });
        t.start();

        return;
    }

    /**
     * Synchronous variant, where NORMAL means no work and the bitmap is left untouched. Any
     * exception is swallowed and the method just returns, while the finally block still unlocks
     * the buffer.
     */
    public void setEffect(final Bitmap bmp, PhotoEffects effect) {
        if (effect != PhotoEffects.NORMAL) {
            int rows = bmp.getWidth();
            int cols = bmp.getHeight();
            int len = rows * cols;

            Input _input = null;
            for (Input input : input_list) {
                if ((!input.isLocked) && (input.len == len)) {
                    _input = input;
                    break;
                }
            }
            if (_input == null) {
                _input = new Input();
                _input.len = len;
                input_list.add(_input);
            }

            // lock it
            _input.isLocked = true;

            // get the pixel array
            int[] pixels = null;
            if (_input.pixels != null) {
                pixels = _input.pixels.get();
            }
            if (pixels == null) {
                pixels = new int[len];
                _input.pixels = new SoftReference<int[]>(pixels);
            }

            final int[] output = pixels;
            try {
                bmp.getPixels(output, 0, rows, 0, 0, rows, cols);

                photoFilter.setFilter(output, output, rows, cols, effect);

                bmp.setPixels(output, 0, rows, 0, 0, rows, cols);
            } catch (Exception e) {
                return;
            } finally {
                // unlock so the buffer can be reused
                _input.isLocked = false;
            }
        }
    }

    /**
     * Drops all pooled buffers by replacing the list, and the cached copies of the views. Threads
     * still running keep their own buffer.
     */
    public void release() {
        input_list = new ArrayList<Input>();
        mBitmapMap.clear();
        System.gc();
    }

}
