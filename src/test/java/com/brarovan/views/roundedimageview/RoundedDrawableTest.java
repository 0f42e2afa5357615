/*
 * Builds a one-cell collage in a Robolectric activity, loads a 600×600 four-colour photo into the
 * cell with a corner radius of 20, puts the cell into enhance mode showing its own transformed
 * bitmap, and then draws the cell onto a square output bitmap of DisplayManager.getBitmapSize().
 * The assertions sample that output. Each quarter must keep its colour and the edge must sit at
 * the spacing inset. Two points on the top-left diagonal must show that the corner radius grew
 * with the ratio of the drawn width to the on-screen width. Native graphics mode is what makes
 * Robolectric really paint and read back these pixels.
 */
package com.brarovan.views.roundedimageview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brarovan.managers.DisplayManager;
import com.brarovan.objects.CollageObject;
import com.brarovan.photos.PhotoObject;
import com.brarovan.views.editorhandlingviews.ICImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedDrawableTest {

    @Test
    public void collageCanvasGetsThePhotoStretchedIntoTheCellWithScaledRoundCorners() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The instance is discarded, and the static DisplayManager getters used below are only
        // read after this construction.
        new DisplayManager(activity);
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container, new ViewGroup.LayoutParams(DisplayManager.getPhotoBoxWidth(), DisplayManager.getPhotoBoxHeight()));

        // layout 0: one cell over the whole box
        CollageObject collage = new CollageObject(0);
        PhotoObject photoObject = new PhotoObject("/photos/0.jpg", 0, 0);
        photoObject.positionInCollage = 0;
        collage.addPhotoObject(photoObject);
        // Rebuilding from getBundle() hands the cell the photo object as it comes back from the
        // bundle round trip, not the instance added just above.
        collage = new CollageObject(collage.getBundle());
        ICImageView cell = new ICImageView(activity);
        cell.positionInCollage = 0;
        cell.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        container.addView(cell);
        cell.setCollagePhotoObject(collage.mCollagePhotoObjects.get(0));
        cell.setSpacing(ICImageView.DEFAULT_SPACING);
        // Runs the work queued on the main looper by setContentView, addView and the setters
        // before the photo is loaded.
        shadowOf(Looper.getMainLooper()).idle();

        // a square photo in four colours, loaded, given round corners, then taken to the enhance
        // state as CollageEditingManager.setICImageViewState(13) does
        Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        Canvas photoCanvas = new Canvas(photo);
        Paint paint = new Paint();
        int[] quarters = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(quarters[i]);
            // Each index picks a column from i % 2 and a row from i / 2. For example, i = 1 fills
            // x 300–600, y 0–300 blue, and i = 2 fills x 0–300, y 300–600 green, so red, blue,
            // green and yellow take the top-left, top-right, bottom-left and bottom-right
            // quarters.
            photoCanvas.drawRect(i % 2 * 300, i / 2 * 300, i % 2 * 300 + 300, i / 2 * 300 + 300, paint);
        }
        cell.setOutParamsDimensions(600, 600);
        cell.setImageBitmap(photo);
        cell.setCornerRadius(20);
        Bitmap transformed = cell.getTransformedBitmap();
        cell.setState(ICImageView.STATE_ENHANCE_MODE);
        cell.setImageBitmap(transformed);

        // what CollageMerger does through CollageEditingManager.drawImagesOnCollageCanvas
        int size = DisplayManager.getBitmapSize();
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        cell.drawOnCollageCanvas(new Canvas(output));

        // The cell keeps two spacings, scaled to the canvas, from each edge of the collage.
        int inset = 2 * (ICImageView.DEFAULT_SPACING * size / DisplayManager.getPhotoBoxWidth());
        // This is a quarter of the drawn cell's width in from the inset, mirrored from the far
        // edge. With the 1080 and 20 example, quarter = 20 + 1040 / 4 = 280 and threeQuarters =
        // 800, one point inside each colour.
        int quarter = inset + (size - 2 * inset) / 4, threeQuarters = size - quarter;
        assertEquals(Color.RED, output.getPixel(quarter, quarter));
        assertEquals(Color.BLUE, output.getPixel(threeQuarters, quarter));
        assertEquals(Color.GREEN, output.getPixel(quarter, threeQuarters));
        assertEquals(Color.YELLOW, output.getPixel(threeQuarters, threeQuarters));
        // Samples one pixel either side of the left edge on the same row, so the photo must start
        // within a pixel of the inset.
        assertEquals(Color.RED, output.getPixel(inset + 1, quarter));
        assertEquals(Color.TRANSPARENT, output.getPixel(inset - 1, quarter));
        // The radius grows with the cell, from 20 px on screen to about 45 px here. A point 20% of
        // that in from the corner on the diagonal is cut off (it would not be with 20 px), one at
        // 45% is drawn.
        float radius = 20f * (size - 2 * inset) / cell.getWidth();
        assertEquals(Color.TRANSPARENT, output.getPixel(inset + (int) (0.2f * radius), inset + (int) (0.2f * radius)));
        assertEquals(Color.RED, output.getPixel(inset + (int) (0.45f * radius), inset + (int) (0.45f * radius)));
    }
}
