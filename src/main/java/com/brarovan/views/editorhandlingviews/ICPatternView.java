/*
 * Fills the collage background with a solid color (mState 0) or a tiled bitmap (mState 1);
 * setColor and setPattern switch between them and recycle the bitmap being dropped. onDraw scales
 * the canvas so that DisplayManager.getBitmapSize() units span its width and then tiles, while
 * drawOnCollageCanvas tiles the export canvas unscaled. Both count tiles against getBitmapSize(),
 * rounding up so the last row and column reach the edge, and draw the color when the pattern is
 * missing or recycled.
 */
package com.brarovan.views.editorhandlingviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.brarovan.managers.DisplayManager;

/**
 *Class to draw pattern over collages.
 */

public class ICPatternView extends View {


    /**
     * 0 draws mColor, 1 draws mPattern; setColor and setPattern are the only writers.
     */
    private int mState = 0;
    private int mColor = Color.WHITE;
    private Bitmap mPattern;

    // ---------------- COSTRUCTOR ----------------------------

    public ICPatternView(Context context) {
        super(context);
    }

    public ICPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ICPatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
        // ---------------- DRAW------------------------------------
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Maps getBitmapSize() units onto the view width, so tiles sized for the export show at
        // reduced size on screen.
        final float scale = (float) canvas.getWidth() / DisplayManager.getBitmapSize();
        canvas.scale(scale, scale);

        if (mState != 1 || mPattern == null || mPattern.isRecycled()) {
            canvas.drawColor(mColor);
        } else {

            // Count how many bitmap you can draw
            final int tx = this.getHorizontalCount(canvas, mPattern);
            final int ty = this.getVerticalCount(canvas, mPattern);

            // Check
            if (tx < 0 || ty < 0) {
                // For a zero-sized pattern onDraw draws nothing, while drawOnCollageCanvas falls
                // back to the color.
                return;
            }
            int x;
            int y;
            // Get width and height
            final int photoWidth = mPattern.getWidth();
            final int photoHeight = mPattern.getHeight();

            // Draw bitmap size x*y in canvas
            y = 0;
            for (int j = 0; j < ty; j++) {
                x = 0;
                for (int i = 0; i < tx; i++) {
                    canvas.drawBitmap(mPattern, x, y, null);
                    x += photoWidth;
                }
                y += photoHeight;
            }
        }
    }

    /**
     * Set photoBitmap as background
     * @param pattern - bitmap pattern as background
     */
    public void setPattern(Bitmap pattern) {
        // The old bitmap is recycled only after the field points at the new one. Passing the
        // bitmap already set recycles it, and drawing then falls back to the color.
        mState = 1;
        Bitmap temp=mPattern;
        this.mPattern = pattern;
        this.invalidate();
        if(temp!=null)
            temp.recycle();
    }

    /**
     * Set color as background
     * @param color - color format
     */
    public void setColor(int color) {
        // Drops and recycles the pattern, so showing a pattern again needs a new setPattern call.
        mState = 0;
        this.mColor = color;
        this.invalidate();
        if (mPattern != null) {
            mPattern.recycle();
            mPattern = null;
        }
    }

    /**
     * method to draw background on collage canvas
     * @param canvas - canvas to draw onto
     */
    public void drawOnCollageCanvas(Canvas canvas) {
        // No scaling here, so the tiles cover getBitmapSize() pixels from the origin whatever the
        // canvas size.
        if (mState != 1 || mPattern == null || mPattern.isRecycled()) {
            canvas.drawColor(mColor);
        } else {

            // Count how many bitmap you can draw
            final int tx = this.getHorizontalCount(canvas, mPattern);
            final int ty = this.getVerticalCount(canvas, mPattern);

            // Check
            if (tx < 0 || ty < 0) {
                canvas.drawColor(mColor);
                return;
            }
            int x;
            int y;
            // Get width and height
            final int photoWidth = mPattern.getWidth();
            final int photoHeight = mPattern.getHeight();

            // Draw bitmap size x*y in canvas
            y = 0;
            for (int j = 0; j < ty; j++) {
                x = 0;
                for (int i = 0; i < tx; i++) {
                    canvas.drawBitmap(mPattern, x, y, null);
                    x += photoWidth;
                }
                y += photoHeight;
            }
        }

    }


// ----------------------------- PRIVATE ----------------------------------------------------------

    private int getHorizontalCount(Canvas canvas, Bitmap pattern) {
        // Rounds up: size 1000 with 300-pixel tiles gives 3.33, counted as 4, so the last tile
        // overhangs; a zero-width pattern yields -1. The canvas argument is not read.
        int canvas_width = DisplayManager.getBitmapSize();
        int count;
        int photoWidth = pattern.getWidth();
        if (photoWidth == 0)
            count = -1;
        else {
            float exactCount = (float) canvas_width / photoWidth;
            count = (int) exactCount;
            if (count != exactCount) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same count on the vertical axis, using the pattern height.
     */
    private int getVerticalCount(Canvas canvas, Bitmap pattern) {
        int canvas_height = DisplayManager.getBitmapSize();
        int count;
        int photoHeight = pattern.getHeight();
        if (photoHeight == 0)
            count = -1;
        else {
            float exactCount = (float) canvas_height / photoHeight;
            count = (int) exactCount;
            if (count != exactCount) {
                count++;
            }
        }
        return count;
    }
}
