/*
 * The caller sets the six public fields, calls generateBitmap, then reads getBitmap. Layers are
 * painted back to front onto one bitmap: pattern, photos, stickers, tag, then frame, so each later
 * layer covers the earlier ones. Any exception or out-of-memory error during the draw leaves no
 * bitmap rather than a half-drawn one.
 */
package com.brarovan;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.brarovan.managers.CollageEditingManager;
import com.brarovan.managers.DisplayManager;
import com.brarovan.objects.CollageObject;
import com.brarovan.stickers.MultipleStickerLayout;
import com.brarovan.views.FrameView;
import com.brarovan.views.editorhandlingviews.ICPatternView;
import com.brarovan.views.editorhandlingviews.TagView;
import com.ixvivio.Utils.Util;

/**
 * Draws the collage for saving: a square of DisplayManager.getBitmapSize() pixels with the layers
 * stacked as editor_container stacks the views. Run it on the UI thread, because it reads the
 * views.
 */
public class CollageMerger {
    public FrameView mFrameView;
    public TagView mTagView;
    public CollageObject mCollageObject;
    public CollageEditingManager mManager;
    public ICPatternView mPatternView;
    public MultipleStickerLayout mStickerLayout;

    private Bitmap mBitmap;

    /**
     * Each layer draws between save() and restore(), because some leave the canvas scaled.
     */
    public void generateBitmap() {
        Bitmap bitmap = null;
        try {
            int size = DisplayManager.getBitmapSize();
            // ARGB_8888 takes four bytes per pixel, so a 2048 px side needs 16 MiB; this is why
            // OutOfMemoryError is caught below.
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            canvas.save();
            mPatternView.drawOnCollageCanvas(canvas);
            canvas.restore();

            canvas.save();
            mManager.drawImagesOnCollageCanvas(canvas);
            canvas.restore();

            canvas.save();
            mStickerLayout.drawOnCollageCanvas(canvas);
            canvas.restore();

            canvas.save();
            mTagView.drawOnCollageCanvas(canvas);
            canvas.restore();

            canvas.save();
            mFrameView.drawOnCollageCanvas(canvas);
            canvas.restore();

            // Assigned only after every layer has drawn, so this call never publishes a partly
            // drawn collage.
            mBitmap = bitmap;
        } catch (Exception | OutOfMemoryError e) {
            Util.loge("CollageMerger: " + e);
            // Frees the partly drawn bitmap so the failed attempt keeps no memory; bitmap is still
            // null here when createBitmap itself failed.
            Util.recycleBitmap(bitmap);
            mBitmap = null;
        }
    }

    /**
     * Null until generateBitmap has succeeded.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
