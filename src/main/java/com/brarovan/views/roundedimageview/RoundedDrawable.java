/*
 * Adds a way to draw the source bitmap onto another canvas, such as the saved collage, at any
 * target rectangle. A new shader and paint are built on every call; the inherited drawable state
 * is only read, for the bitmap, radius and bounds.
 */
package com.brarovan.views.roundedimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundedDrawable extends com.makeramen.roundedimageview.RoundedDrawable {

    public RoundedDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    /**
     * Draws the whole bitmap stretched into dst, with the corner radius scaled from the on-screen
     * bounds to dst, so the saved collage keeps the rounding seen on screen.
     */
    public void drawOnCollageCanvas(Canvas canvas, RectF dst) {
        Bitmap bitmap = getSourceBitmap();
        // Example: radius 20 on bounds 200 px wide, drawn into a dst 600 px wide, gives a radius
        // of 60.
        float radius = getCornerRadius() * dst.width() / getBounds().width();

        Matrix matrix = new Matrix();
        // FILL stretches without keeping the aspect ratio, so the whole bitmap covers dst. CLAMP
        // then only affects the outermost edge pixels.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, Matrix.ScaleToFit.FILL);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        canvas.drawRoundRect(dst, radius, radius, paint);
    }
}
