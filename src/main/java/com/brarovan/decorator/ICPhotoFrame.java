/*
 * Holds up to four frame pieces (left, top, right and bottom) and draws them onto a canvas, scaled
 * so the frame spans the canvas width. The factory methods set the base filename and, optionally,
 * an asset manager. load() then decodes the pieces on a background task into the shared bitmaps
 * array and calls onFrameLoaded on the main thread when it is done. Until the pieces have loaded,
 * the width is 0 and drawOnCanvas draws nothing; recycle frees whatever was loaded.
 */
package com.brarovan.decorator;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.ixvivio.Utils.Util;

import java.io.IOException;
import java.io.InputStream;

public class ICPhotoFrame {
    /**
     * Slot order is 0 left, 1 top, 2 right, 3 bottom, and each slot is filled from the file whose
     * numeric suffix matches its index.
     */
    private Bitmap[] bitmaps = new Bitmap[4];
    /**
     * When this is null, the loader takes the disk branch instead of reading from assets.
     */
    private AssetManager mAssets = null;
    private String mFilename;


    public static ICPhotoFrame fromAssetManager(AssetManager assets, String location) {
        ICPhotoFrame icPhotoFrame = new ICPhotoFrame();
        icPhotoFrame.mAssets = assets;
        icPhotoFrame.mFilename = location;
        return icPhotoFrame;
    }

    public static ICPhotoFrame fromDeviceManager(String location) {
        ICPhotoFrame icPhotoFrame = new ICPhotoFrame();
        icPhotoFrame.mFilename = location;
        return icPhotoFrame;
    }

    public Bitmap getLeft() {
        return bitmaps[0];
    }

    public Bitmap getTop() {
        return bitmaps[1];
    }

    public Bitmap getRight() {
        return bitmaps[2];
    }

    public Bitmap getBottom() {
        return bitmaps[3];
    }

    /**
     * The top piece sets the frame width, with the bottom piece as a fallback; if neither has
     * loaded the width is 0.
     */
    public int getWidth() {
        Bitmap bmp = getTop();
        int width;
        if (bmp == null) {
            bmp = getBottom();
            if (bmp == null) {
                width = 0;
            } else {
                width = bmp.getWidth();
            }
        } else {
            width = bmp.getWidth();
        }
        return width;
    }

    /**
     * The left piece sets the frame height, with the right piece as a fallback; if neither has
     * loaded the height is 0.
     */
    public int getHeight() {
        Bitmap bmp = getLeft();
        int height;
        if (bmp == null) {
            bmp = getRight();
            if (bmp == null) {
                height = 0;
            } else {
                height = bmp.getHeight();
            }
        } else {
            height = bmp.getHeight();
        }
        return height;
    }

    private void drawLeftFrame(Canvas c) {
        if (getLeft() != null) {
            c.drawBitmap(getLeft(), 0f, 0f, null);
        }
    }

    private void drawTopFrame(Canvas c) {
        if (getTop() != null) {
            c.drawBitmap(getTop(), 0f, 0f, null);
        }
    }

    private void drawRightFrame(Canvas c) {
        Bitmap rightBmp = getRight();
        if (rightBmp != null) {
            // Right-aligns the piece within the frame width: a 600-pixel frame with a 40-pixel
            // piece draws it at x = 560.
            int x = getWidth() - rightBmp.getWidth();
            c.drawBitmap(rightBmp, x, 0, null);
        }
    }

    private void drawBottomFrame(Canvas c) {
        Bitmap bottomBmp = getBottom();
        if (bottomBmp != null) {
            // Bottom-aligns the piece within the frame height, in the same way the right piece is
            // placed horizontally.
            int y = getHeight() - bottomBmp.getHeight();
            c.drawBitmap(bottomBmp, 0, y, null);
        }
    }

    public void drawOnCanvas(Canvas c) {
        int frameWidth = getWidth();
        // Without a top or bottom piece there is no width to scale by.
        if (frameWidth == 0)
            return;
        // Uses one ratio on both axes, so the aspect ratio is kept. For example, a 1200-pixel
        // canvas and a 600-pixel frame give 2, and the whole frame is drawn at double size.
        float widthRatio = (float) c.getWidth() / frameWidth;
        c.scale(widthRatio, widthRatio);
        drawLeftFrame(c);
        drawTopFrame(c);
        drawRightFrame(c);
        drawBottomFrame(c);
        // Undoes the scale so later drawing on the same canvas is not affected. Pieces drawn later
        // cover earlier ones where they overlap at the corners.
        c.scale(1 / widthRatio, 1 / widthRatio);
    }

    /**
     * Hook that runs on the main thread once loading ends, even if some or all pieces failed to
     * decode.
     */
    public void onFrameLoaded(ICPhotoFrame photoFrame) {
    }

    /**
     * The recycled bitmaps stay in the array, so the getters still return them afterwards.
     */
    public void recycle() {
        for (Bitmap bmp : bitmaps)
            if (bmp != null)
                if (!bmp.isRecycled())
                    bmp.recycle();
    }

    /**
     * Each call starts a new task, and every task writes into the same array.
     */
    public void load() {
        new AsyncFrameLoader(this).execute((Void) null);
    }

    private class AsyncFrameLoader extends AsyncTask<Void, Void, Void> {

        private ICPhotoFrame mPhotoFrame;

        public AsyncFrameLoader(ICPhotoFrame photoFrame) {
            this.mPhotoFrame = photoFrame;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A failure on one side is swallowed, and that slot keeps its previous value (null
            // before any load).
            for (int i = 0; i < 4; ++i) {
                try {
                    // one image per frame side: <name>_<index>.png
                    final String path = mPhotoFrame.mFilename + "_" + i + ".png";

                    Bitmap temp;
                    if (mAssets == null) {
                        temp = decodeBitmapFromDisk(path);
                    } else {
                        temp = decodeBitmapFromAsset(path);
                    }

                    mPhotoFrame.bitmaps[i] = temp;
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mPhotoFrame.onFrameLoaded(mPhotoFrame);
            mPhotoFrame = null;
        }

        /**
         * BitmapFactory.decodeStream returns null for data it cannot decode, so the slot can end
         * up null without any exception.
         */
        private Bitmap decodeBitmapFromAsset(String path) throws IOException {
            InputStream is = mPhotoFrame.mAssets.open(path);
            Bitmap temp = BitmapFactory.decodeStream(is);
            // A failure to close is only logged; the decoded bitmap is still returned.
            try {
                is.close();
            } catch (Exception e) {
                Util.loge("" + e);
            }
            return temp;
        }

        private Bitmap decodeBitmapFromDisk(String path) throws IOException {
            return null;
        }
    }
}
