/*
 * Builds the editor's cell container by hand and drives it with synthetic touches. setUp sizes a
 * ReorderHandlerLayout to the display's photo box and round-trips a two-photo collage through its
 * Bundle. It then adds one ICImageView per slot, with a listener that keeps exactly one cell
 * selected, idles for layout, and finally hands each cell a solid-coloured 600x800 photo. touch
 * builds multi-pointer events in container coordinates and sends them to the container, and drag
 * and pinch are built from it. The tests read each cell's region rect, rendered pixels or the
 * collage's photo objects.
 */
package com.brarovan.views.maincollageimageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brarovan.managers.DisplayManager;
import com.brarovan.objects.CollageObject;
import com.brarovan.photos.PhotoObject;
import com.brarovan.views.editorhandlingviews.ICImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * The editor's image_container with layout 2 (two cells side by side), each cell holding a
 * 600x800 photo, built as BaseCollageEditingActivity and CollageEditingManager build them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReorderHandlerLayoutTest {

    /**
     * Cell 0 gets a red photo and cell 1 a blue one; the border test reads these colours back.
     */
    private static final int[] PHOTO_COLORS = {Color.RED, Color.BLUE};

    private ReorderHandlerLayout container;
    private CollageObject collage;
    private final ArrayList<ICImageView> cells = new ArrayList<>();
    /**
     * Event clock for touch; each event is stamped 20 ms after the previous one.
     */
    private long time;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Constructed before the photo box size is read on the next line.
        new DisplayManager(activity);
        container = new ReorderHandlerLayout(activity);
        activity.setContentView(container, new ViewGroup.LayoutParams(DisplayManager.getPhotoBoxWidth(), DisplayManager.getPhotoBoxHeight()));

        CollageObject chosen = new CollageObject(2);
        for (int i = 0; i < 2; i++) {
            PhotoObject photo = new PhotoObject("/photos/" + i + ".jpg", 0, 0);
            photo.positionInCollage = i;
            chosen.addPhotoObject(photo);
        }
        // The cells bind to this restored copy, so the swap test reads the photo objects from it.
        collage = new CollageObject(chosen.getBundle());

        ICImageView.OnICImageViewListener listener = new ICImageView.OnICImageViewListener() {
            @Override
            public void onSelected(ICImageView imageView, int state) {
                // CollageEditingManager.setSelectedImageView
                for (ICImageView cell : cells) {
                    // Only the tapped cell stays selected; every other cell is cleared.
                    cell.setSelected(cell == imageView);
                }
            }

            @Override
            public void onEmptyViewTapped(ICImageView imageView, int state) {
            }
        };
        for (int i = 0; i < 2; i++) {
            ICImageView cell = new ICImageView(activity);
            cell.positionInCollage = i;
            // Starts at zero size; setSpacing below gives the cell its real place.
            cell.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            container.addView(cell);
            cell.setOnICImageViewListener(listener);
            cell.setCollagePhotoObject(collage.mCollagePhotoObjects.get(i));
            // places the cell in the photo box with the default spacing, as createCollageImageViews does
            cell.setSpacing(ICImageView.DEFAULT_SPACING);
            cells.add(cell);
        }
        cells.get(0).setSelected(true);
        // Runs the pending layout, so the cells have their sizes before the photos arrive.
        shadowOf(Looper.getMainLooper()).idle();

        // what QueuedImageLoader hands each cell once the layout is done
        for (int i = 0; i < 2; i++) {
            Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            photo.eraseColor(PHOTO_COLORS[i]);
            cells.get(i).setOutParamsDimensions(600, 800);
            cells.get(i).setImageBitmap(photo);
        }
    }

    @Test
    public void dragPansThePhotoUpToItsEdge() {
        ICImageView cell = cells.get(1);
        Rect before = cell.getRegionRect();

        drag(centerX(cell), centerY(cell), centerX(cell) - 30, centerY(cell));
        Rect moved = cell.getRegionRect();
        // A 30 px drag moves the region by 30 divided by the zoom, in photo pixels; at zoom 0.5
        // that is 60. The check allows 3 pixels of rounding.
        assertEquals(before.left + 30 / zoomOf(cell), moved.left, 3);
        assertEquals(before.top, moved.top);

        // A further 140 px up and to the left is more than the photo has left, so the region must
        // stop at the photo's right and bottom edges.
        drag(centerX(cell), centerY(cell), centerX(cell) - 140, centerY(cell) - 140);
        Rect atEdge = cell.getRegionRect();
        assertEquals(600, atEdge.right, 1);
        assertEquals(800, atEdge.bottom, 1);
    }

    @Test
    public void pinchZoomsThePhotoWithinItsLimits() {
        ICImageView cell = cells.get(1);
        // Just above the smallest span the system treats as a scale gesture, and 20 px short of
        // the cell height, so both fingers stay within the cell.
        int small = ViewConfiguration.get(cell.getContext()).getScaledMinimumScalingSpan() + 20;
        int large = cell.getHeight() - 20;

        // each pinch zooms in by about a quarter; three go past the upper limit
        for (int i = 0; i < 3; i++) {
            pinch(cell, small, large);
        }
        // After three zoom-ins the region is as narrow as mMaxZoom allows: the cell width divided
        // by mMaxZoom, cut to an int.
        assertEquals((int) (cell.getWidth() / cell.mMaxZoom), cell.getRegionRect().width());

        for (int i = 0; i < 3; i++) {
            pinch(cell, large, small);
        }
        Rect whole = cell.getRegionRect();
        // Zooming out stops at mMinZoom, and the region never leaves the 600x800 photo.
        assertEquals((int) (cell.getHeight() / cell.mMinZoom), whole.height());
        assertTrue(whole.top >= 0 && whole.bottom <= 800 && whole.left >= 0 && whole.right <= 600);
    }

    @Test
    public void tapSelectsTheCellWhichThenShowsItsBorder() {
        ICImageView first = cells.get(0), second = cells.get(1);
        // Pixel (3, 1) lies at the cell's top-left edge. The selected cell shows white there, and
        // the unselected cell shows its own photo colour.
        assertEquals(Color.WHITE, render(first).getPixel(3, 1));
        assertEquals(Color.BLUE, render(second).getPixel(3, 1));

        touch(MotionEvent.ACTION_DOWN, centerX(second), centerY(second));
        touch(MotionEvent.ACTION_UP, centerX(second), centerY(second));

        assertEquals(Color.RED, render(first).getPixel(3, 1));
        assertEquals(Color.WHITE, render(second).getPixel(3, 1));
    }

    /**
     * The swapped pictures are checked through the editor in CollageEditorTest; here, that both
     * photo objects trade cells and each takes its new cell's position.
     */
    @Test
    public void inReorderModeDraggingOneCellOntoAnotherSwapsTheirPhotoObjectsAndPositions() {
        // TransformationFragment.onEnableReorderMode
        for (ICImageView cell : cells) {
            cell.setState(ZoomImageViewer.STATE_REORDER_MODE);
        }
        // Combined with reorder mode on every cell, this makes the drag swap the two cells' photo
        // objects instead of panning a photo.
        container.setHandleTouch(true);
        ICImageView first = cells.get(0), second = cells.get(1);

        drag(centerX(first), centerY(first), centerX(second), centerY(second));

        for (int i = 0; i < 2; i++) {
            PhotoObject photo = collage.mCollagePhotoObjects.get(i).mPhotoObject;
            // Slot i now holds the other photo, and that photo's positionInCollage has been
            // rewritten to i.
            assertEquals("/photos/" + (1 - i) + ".jpg", photo.photo_url);
            assertEquals(i, photo.positionInCollage);
        }
    }

    private static float zoomOf(ICImageView cell) {
        // Cell pixels per photo pixel shown; a 300 px wide cell showing a 600 px wide region, for
        // example, gives 0.5.
        return (float) cell.getWidth() / cell.getRegionRect().width();
    }

    private static float centerX(View view) {
        // Left and right are relative to the container, which matches the container-relative
        // points that touch sends.
        return (view.getLeft() + view.getRight()) / 2f;
    }

    private static float centerY(View view) {
        return (view.getTop() + view.getBottom()) / 2f;
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** Two fingers above each other on the cell's centre line, going from one distance to another. */
    private void pinch(ICImageView cell, float fromSpan, float toSpan) {
        float x = centerX(cell), y = centerY(cell);
        touch(MotionEvent.ACTION_DOWN, x, y - fromSpan / 2);
        // The second finger goes down with pointer index 1 packed into the action's index bits,
        // and both fingers' positions are sent.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - fromSpan / 2, x, y + fromSpan / 2);
        for (int step = 1; step <= 10; step++) {
            // The span moves in ten equal steps from the start distance to the end distance.
            float span = fromSpan + (toSpan - fromSpan) * step / 10;
            touch(MotionEvent.ACTION_MOVE, x, y - span / 2, x, y + span / 2);
        }
        // Pointer 1 lifts first, then the remaining finger ends the gesture with a plain up.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - toSpan / 2, x, y + toSpan / 2);
        touch(MotionEvent.ACTION_UP, x, y - toSpan / 2);
    }

    /** Sends an event to the container; xy holds x, y for each finger. */
    private void touch(int action, float... xy) {
        // The values in xy are taken in pairs, and each pair becomes a pointer with ids 0, 1 and
        // so on; four floats make two fingers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 20;
        // Down time is always 0. The event carries the touchscreen source and finger tool type,
        // like a real touch, and is dispatched to the container itself.
        MotionEvent event = MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        container.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
