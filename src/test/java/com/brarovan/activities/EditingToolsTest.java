/*
 * Drives the collage editor's tool pages end to end under Robolectric with native graphics,
 * sending real touch events to the window and letting the main looper run between steps. Each test
 * builds an editor through editing, which waits for the cell photos to load before and after Next.
 * It opens a tool page through tool, then taps, drags, pinches or seeks on it. Results are read
 * from the cells' photo bitmaps or from merged, which renders the collage as saving does. The
 * static screen and frame, along with the per-instance event clock time, are shared state: editing
 * must run before any gesture or settle, because those dispatch to and draw screen.
 */
package com.brarovan.activities;

import static com.brarovan.activities.EditorIntents.cells;
import static com.brarovan.activities.EditorIntents.editorIntent;
import static com.brarovan.activities.EditorIntents.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovan.CollageMerger;
import com.brarovan.activities.base.BaseCollageEditingActivity;
import com.brarovan.managers.DisplayManager;
import com.brarovan.photos.PhotoObject;
import com.brarovan.stickers.MultipleStickerLayout;
import com.brarovan.stickers.StickerView;
import com.brarovan.views.ColorHighlightImageView;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.editorhandlingviews.ICSeekbar;
import com.ixvivio.brarovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The editing tools, reached as the app reaches them: the editor opened as BeamSelectionActivity
 * opens it with a red and a blue photo in layout 2 (left and right halves), Next, then the arrow
 * below the collage and a tool of its overlay, which turns the pager below to that tool's page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EditingToolsTest {
    /** The activity whose window settle() draws, as the screen draws it after each change. */
    private static Activity screen;
    /** What settle() draws the window into, kept while its size holds. */
    private static Bitmap frame;
    /**
     * Event clock for tap, drag and pinch. It only grows, so events of successive gestures arrive
     * in time order, and JUnit's new instance per test restarts it at 0.
     */
    private long time;

    /**
     * Red fills cell 0 and blue fills cell 1 of layout 2, with no zoom-out.
     */
    private static <T extends BaseCollageEditingActivity> T editing(Class<T> editorClass) throws Exception {
        PhotoObject red = photo("photo0", Color.RED);
        red.positionInCollage = 0;
        PhotoObject blue = photo("photo1", Color.BLUE);
        blue.positionInCollage = 1;
        return editing(editorClass, 0, 2, red, blue);
    }

    /** The selected first cell is zoomed out that many times before Next. */
    private static <T extends BaseCollageEditingActivity> T editing(Class<T> editorClass, int zoomOuts, int layoutID, PhotoObject... photos) throws Exception {
        // setup runs the activity through create, start and resume with the intent
        // BeamSelectionActivity would send.
        T editor = Robolectric.buildActivity(editorClass, editorIntent(editorClass, layoutID, photos)).setup().get();
        // Every gesture and every settle from here on goes to this editor; a later editing call
        // moves them to the new one.
        screen = editor;
        // Forces settle to allocate a bitmap for the new window rather than reuse one sized for an
        // earlier activity.
        frame = null;
        // Zooming or pressing Next before the cells hold their photos would act on empty cells.
        idleUntil(() -> cells(editor).stream().allMatch(ICImageView::isImageLoaded));
        for (int i = 0; i < zoomOuts; i++) {
            click(editor, R.id.zoomout);
        }
        click(editor, R.id.next);
        // The cells load their photos again after Next, so the tests wait a second time before
        // touching a tool.
        idleUntil(() -> cells(editor).stream().allMatch(ICImageView::isImageLoaded));
        return editor;
    }

    private static ICImageView cell(Activity activity, int i) {
        // Children of the image container in order; the tests take child 0 as the left, red cell
        // and child 1 as the right, blue cell.
        return (ICImageView) ((ViewGroup) activity.findViewById(R.id.image_container)).getChildAt(i);
    }

    /** The arrow opens the overlay, whose button turns the pager to the tool; returns its page. */
    private static View tool(BaseCollageEditingActivity editor, int button, int page) {
        // Each click also settles, so the overlay animation and the pager's scroll to the page
        // finish before the fragment's view is read.
        click(editor, R.id.bottom_arrow_action);
        click(editor, button);
        return editor.getFragmentAtIndex(page).getView();
    }

    /** What saving draws, built as onSaveInGalleryClicked builds it. */
    private static Bitmap merged(BaseCollageEditingActivity editor) {
        // The merger gets the editor's frame, caption, collage, manager, pattern and sticker
        // views, so its bitmap reflects their current state rather than what the window shows.
        CollageMerger merger = new CollageMerger();
        merger.mFrameView = editor.getFrameView();
        merger.mTagView = editor.getTagView();
        merger.mCollageObject = editor.getPhotoCollageObject();
        merger.mManager = editor.getManager();
        merger.mPatternView = editor.getPatternView();
        merger.mStickerLayout = editor.getStickerLayout();
        merger.generateBitmap();
        return merger.getBitmap();
    }

    private static Bitmap asset(String path) throws Exception {
        // Decodes reference images from the app's assets, such as the filter lookup tables and the
        // frame, pattern and sticker images.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void assertColour(int expected, int actual) {
        // Alpha is ignored and each colour channel may be off by at most 11, which allows for
        // rounding in filters and scaling.
        String message = String.format("expected #%08x, got #%08x", expected, actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /** A colour with alpha drawn over an opaque one. */
    private static int over(int top, int bottom) {
        // Integer alpha blending per channel: red at alpha 128 over white gives red (255*128 +
        // 255*127)/255 = 255 and green and blue (0*128 + 255*127)/255 = 127.
        int a = Color.alpha(top);
        return Color.rgb((Color.red(top) * a + Color.red(bottom) * (255 - a)) / 255,
                (Color.green(top) * a + Color.green(bottom) * (255 - a)) / 255,
                (Color.blue(top) * a + Color.blue(bottom) * (255 - a)) / 255);
    }

    private static int centre(Bitmap bitmap) {
        // The pixel at half width and half height, rounded down; for a 2448 x 2448 bitmap, that is
        // (1224, 1224).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of one second of looper time plus 10 ms of real sleep, so work on
        // background threads gets real time and its posted results get delivered.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            settle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the animations and the pager's scroll run, drawing the window's frames meanwhile. */
    private static void settle() {
        // Ten steps of 100 ms advance the main looper one second in all, drawing the whole window
        // after each step as a screen would between frames.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View decor = screen.getWindow().getDecorView();
            // The bitmap is reused across calls and replaced only when the decor view's size
            // changes, for example after the first layout.
            if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            decor.draw(new Canvas(frame));
        }
    }

    /** A tap at (x, y) inside the view, sent to the window as the screen would. */
    private void tap(View view, float x, float y) {
        // Gestures are dispatched through the activity, so parents and touch interceptors see them
        // as they would a real finger. The coordinates must therefore be window coordinates.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            time += 20;
            // View-relative (x, y) offset by the view's position in the window; downTime stays 0
            // for every event.
            MotionEvent event = MotionEvent.obtain(0, time, action, location[0] + x, location[1] + y, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    private void tap(View view) {
        // The view's centre, in its own coordinates.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A slow finger drag along the view from x0 to x1 at height y, sent to the window. */
    private void drag(View view, float x0, float x1, float y) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // 21 events 40 ms apart: DOWN at x0, MOVEs at steps 1 to 19, and UP at step 20. The whole
        // drag spans 800 ms of event time, slow enough not to count as a fling.
        for (int step = 0; step <= 20; step++) {
            time += 40;
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Position at step s is x0 + (x1 - x0) * min(s, 19) / 19, so step 19 reaches x1 and
            // the UP repeats it.
            MotionEvent event = MotionEvent.obtain(0, time, action, location[0] + x0 + (x1 - x0) * Math.min(step, 19) / 19, location[1] + y, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** A slow two-finger pinch across the view's middle, the fingers' span growing half a pixel an event. */
    private void pinch(View view, float fromSpan, float toSpan) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Two events per pixel of span change. For example, 200 to 280 gives 160 steps and 164
        // events in all, with the span growing 80 / 160 = 0.5 px per event.
        int steps = (int) (2 * (toSpan - fromSpan));
        for (int step = 0; step <= steps + 3; step++) {
            // Encodes pointer index 1 into the action, marking the second finger as the one going
            // down or up.
            int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            // Order: one finger down, second finger down, steps MOVEs, second finger up, then last
            // finger up.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : step == steps + 2 ? MotionEvent.ACTION_POINTER_UP | second : step == steps + 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Span is clamped to the range fromSpan to toSpan: step 0 and step 1 use fromSpan, and
            // step steps + 1 onward uses toSpan.
            float span = fromSpan + (toSpan - fromSpan) * Math.min(Math.max(step - 1, 0), steps) / steps;
            for (int i = 0; i < 2; i++) {
                // The fingers sit symmetrically about the view's centre, span/2 to each side, on
                // the view's middle line.
                at[i].x = location[0] + view.getWidth() / 2f + (i == 0 ? -span : span) / 2;
                at[i].y = location[1] + view.getHeight() / 2f;
            }
            time += 20;
            // The DOWN and the final UP carry only the first finger, which stays at at[0].
            int count = step == 0 || step == steps + 3 ? 1 : 2;
            MotionEvent event = MotionEvent.obtain(0, time, action, count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** A tap on the seekbar at this progress, just above its thin track. */
    private void seek(View seekbar, int progress) {
        // Treats the track as inset by half the seekbar's height at each end. For example, a 300 x
        // 40 bar gives min 20 and max 280, so progress 50 taps x = 150; y = 1 keeps the tap near
        // the top edge.
        int min = seekbar.getHeight() / 2, max = seekbar.getWidth() - min;
        tap(seekbar, min + (max - min) * progress / 100f, 1);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the click listener without a touch, then settles so any animation it
        // starts completes.
        activity.findViewById(id).performClick();
        settle();
    }

    private static ColorHighlightImageView lastOf(ViewGroup strip) {
        // The last child on screen, which after scrolling need not be the strip's last item.
        return (ColorHighlightImageView) strip.getChildAt(strip.getChildCount() - 1);
    }

    private static View item(View page, int position) {
        // Indexes on-screen children, not adapter positions, so once a list is scrolled the index
        // must be shifted by the first visible item.
        return ((ViewGroup) page.findViewById(R.id.list)).getChildAt(position);
    }

    @Test
    public void aFilterReDecodesTheSelectedCellAndAppliesItsEffect() throws Exception {
        PhoneCollageEditingActivity editor = editing(PhoneCollageEditingActivity.class);
        View page = tool(editor, R.id.effects, 1);
        ICImageView blue = cell(editor, 1);
        // above the caption, which sits in the middle of the collage
        tap(blue, blue.getWidth() / 2f, blue.getHeight() / 5f);

        // somber: 0.3 (r + b) + 0.4 g
        tap(item(page, 1));
        // The filter runs asynchronously, so the test waits until the blue channel drops below
        // 200.
        idleUntil(() -> Color.blue(centre(blue.getPhotoBitmap())) < 200);
        // Somber on blue (0, 0, 255): 0.3 * 255 = 76.5, which truncates to 76 in each channel, a
        // grey.
        assertColour(Color.rgb(76, 76, 76), centre(blue.getPhotoBitmap()));
        ICImageView red = cell(editor, 0);
        // The filter touched only the selected blue cell.
        assertColour(Color.RED, centre(red.getPhotoBitmap()));

        // the red cell's stored photo is lost: its filter falls back to the photo it shows
        editor.deleteFile(red.getFileStorageName());
        // The tap above the caption selects the red cell, as the first tap did for the blue one.
        tap(red, red.getWidth() / 2f, red.getHeight() / 5f);
        tap(item(page, 1));
        idleUntil(() -> Color.red(centre(red.getPhotoBitmap())) < 200);
        assertColour(Color.rgb(76, 76, 76), centre(red.getPhotoBitmap()));

        // alajuela maps each channel through its table, starting again from the stored blue photo,
        // of which the filters now keep a copy
        tap(blue, blue.getWidth() / 2f, blue.getHeight() / 5f);
        tap(item(page, 5));
        Bitmap table = asset("mapping/alajuela.png");
        // The table is read at each channel's own value in row 0. The blue photo is (0, 0, 255),
        // so red and green come from x = 0 and blue comes from x = 255.
        int expected = Color.rgb(Color.red(table.getPixel(0, 0)), Color.green(table.getPixel(0, 0)), Color.blue(table.getPixel(255, 0)));
        idleUntil(() -> Math.abs(Color.blue(centre(blue.getPhotoBitmap())) - Color.blue(expected)) < 12);
        assertColour(expected, centre(blue.getPhotoBitmap()));
    }

    @Test
    public void aSwipeScrollsTheFilterStripToItsLastFilterAndTheTapAppliesIt() throws Exception {
        PhoneCollageEditingActivity editor = editing(PhoneCollageEditingActivity.class);
        View page = tool(editor, R.id.effects, 1);
        ViewPager pager = editor.findViewById(R.id.viewpager);
        ViewGroup strip = page.findViewById(R.id.list);
        int item = strip.getChildAt(0).getWidth();
        // swipes right to left, each from the last item on screen to the first, until the last filter shows whole
        for (int i = 0; i < 10 && !(lastOf(strip).getViewTag() == 15 && lastOf(strip).getRight() <= strip.getWidth()); i++) {
            drag(strip, strip.getWidth() - item / 2f, item / 2f, item / 2f);
        }
        // The horizontal drags scrolled the strip, not the pager holding it.
        assertEquals(1, pager.getCurrentItem());
        ColorHighlightImageView last = lastOf(strip);
        assertEquals(15, last.getViewTag());
        assertEquals(strip.getWidth(), last.getRight());

        // blizz maps each channel through its table, then darkens by the mapped grey
        tap(last);
        Bitmap table = asset("mapping/blizz.png");
        // The red photo is (255, 0, 0), so red is looked up at x = 255, and green and blue at x =
        // 0.
        int r = Color.red(table.getPixel(255, 0)), g = Color.green(table.getPixel(0, 0)), b = Color.blue(table.getPixel(0, 0));
        // The weights sum to 32768 = 2^15, so the shift by 15 gives a weighted average of the
        // mapped channels, from 0 to 255.
        int grey = (r * 6966 + g * 23436 + b * 2366) >> 15;
        // Each mapped channel is scaled by grey/256, which darkens it; with grey 128, a channel of
        // 200 becomes 100.
        int expected = Color.rgb(grey * r >> 8, grey * g >> 8, grey * b >> 8);
        idleUntil(() -> Math.abs(Color.red(centre(cell(editor, 0).getPhotoBitmap())) - Color.red(expected)) < 12);
        assertColour(expected, centre(cell(editor, 0).getPhotoBitmap()));
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * The manager selects the first cell when it is given the cells, and nothing clears a
     * selection, so the "Tap A Photo" bar never shows in the editor: a filter tapped before any
     * cell goes to the first one.
     */
    @Test
    public void aFilterBeforeAnyCellIsTappedGoesToTheFirstCell() throws Exception {
        PhoneCollageEditingActivity editor = editing(PhoneCollageEditingActivity.class);
        View page = tool(editor, R.id.effects, 1);

        tap(item(page, 1));

        idleUntil(() -> Color.red(centre(cell(editor, 0).getPhotoBitmap())) < 200);
        assertColour(Color.rgb(76, 76, 76), centre(cell(editor, 0).getPhotoBitmap()));
        assertColour(Color.BLUE, centre(cell(editor, 1).getPhotoBitmap()));
        // An empty message shows that no snackbar text was set.
        assertEquals("", ((TextView) editor.findViewById(R.id.snackbar_message_view)).getText().toString());
    }

    /**
     * An eight-megapixel photo alone in the one-cell layout of a 1080 px phone, zoomed out to its
     * whole height, keeps all its pixels through Next: the vignettes run over a 2448 x 2448 cell
     * and still fade to their own colour at its corners.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theVignettesReachTheCornersOfAZoomedOutEightMegapixelPhoto() throws Exception {
        // 3264 x 2448 pixels, uniformly grey.
        PhotoObject large = photo("large", Color.GRAY, 3264, 2448);
        large.positionInCollage = 0;
        // Ten zoom-outs in the one-cell layout 0 before Next.
        PhoneCollageEditingActivity editor = editing(PhoneCollageEditingActivity.class, 10, 0, large);
        View page = tool(editor, R.id.effects, 1);
        ICImageView cell = cell(editor, 0);
        // The cell's bitmap keeps the photo's full 2448-pixel height after Next.
        assertEquals(2448, cell.getPhotoBitmap().getHeight());
        // GRAY has equal channels, so its red value is also the index into the tables.
        int grey = Color.red(Color.GRAY);
        // one swipe right to left brings the vignettes on screen
        ViewGroup strip = page.findViewById(R.id.list);
        int item = strip.getChildAt(0).getWidth();
        drag(strip, strip.getWidth() - item / 2f, item / 2f, item / 2f);
        // The tag of the first child on screen after the swipe. Because item counts on-screen
        // children, the filter tagged 7 is child 7 - first; with first at 3, that is child 4.
        int first = ((ColorHighlightImageView) strip.getChildAt(0)).getViewTag();

        // xzire: the mapped grey in the middle, (0, 0, 28) at the corners
        tap(item(page, 7 - first));
        Bitmap table = asset("mapping/xzire.png");
        // Each channel of the grey photo is looked up at x = grey in row 0 of the table.
        int xzire = Color.rgb(Color.red(table.getPixel(grey, 0)), Color.green(table.getPixel(grey, 0)), Color.blue(table.getPixel(grey, 0)));
        idleUntil(() -> Math.abs(Color.red(centre(cell.getPhotoBitmap())) - Color.red(xzire)) < 12);
        assertColour(xzire, centre(cell.getPhotoBitmap()));
        // The vignette reaches the bitmap's very corner, so the corner carries the vignette colour
        // rather than the photo.
        assertColour(Color.rgb(0, 0, 28), cell.getPhotoBitmap().getPixel(0, 0));

        // moonlight: the mapped grey in the middle, the photo's own grey at the corners
        tap(item(page, 8 - first));
        table = asset("mapping/moonlight.png");
        int moonlight = Color.rgb(Color.red(table.getPixel(grey, 0)), Color.green(table.getPixel(grey, 0)), Color.blue(table.getPixel(grey, 0)));
        idleUntil(() -> Math.abs(Color.blue(centre(cell.getPhotoBitmap())) - Color.blue(moonlight)) < 12);
        assertColour(moonlight, centre(cell.getPhotoBitmap()));
        // At the corner, moonlight leaves the photo's own grey.
        assertColour(Color.GRAY, cell.getPhotoBitmap().getPixel(0, 0));
    }

    @Test
    public void marginAndRadiusFollowTheSeekbar() throws Exception {
        PhoneCollageEditingActivity editor = editing(PhoneCollageEditingActivity.class);
        View page = tool(editor, R.id.adjustments, 5);
        View seekbar = page.findViewById(R.id.adjustment_seekbar);
        // The collage box is square and as wide as the editor container, and the cells' positions
        // are measured within it.
        int box = editor.findViewById(R.id.editor_container).getWidth();
        float maximumMargin = editor.getResources().getDimension(R.dimen.maximum_margin_value);
        float maximumRadius = editor.getResources().getDimension(R.dimen.maximum_radius_value);

        seek(seekbar, 50);
        // At 50 percent progress, spacing is half the maximum margin. With box 1000 and spacing
        // 10, each cell is 960 high, 20 from the top and 470 wide, and the cells start at 20 and
        // 510.
        int spacing = (int) (maximumMargin / 2);
        for (int i = 0; i < 2; i++) {
            // each half of the box: twice the spacing at the outer edges, once at the middle
            ICImageView cell = cell(editor, i);
            assertEquals(box - 4 * spacing, cell.getHeight());
            assertEquals(2 * spacing, cell.getTop());
            assertEquals(box / 2 - 3 * spacing, cell.getWidth());
        }
        assertEquals(2 * spacing, cell(editor, 0).getLeft());
        assertEquals(box / 2 + spacing, cell(editor, 1).getLeft());

        // a drag from there to the bar's end stays with the slider: the pager keeps Adjust
        drag(seekbar, seekbar.getWidth() / 2f, seekbar.getWidth(), 1);
        assertEquals(5, ((ViewPager) editor.findViewById(R.id.viewpager)).getCurrentItem());
        // At the bar's end, the margin is full, so the top inset is twice the maximum margin.
        assertEquals(2 * (int) maximumMargin, cell(editor, 0).getTop());

        // The radius button switches the same seekbar over to the corner radius.
        tap(page.findViewById(R.id.radius));
        seek(seekbar, 50);
        // Half the maximum radius, truncated to an int, applied to both cells.
        assertEquals((int) (maximumRadius / 2), cell(editor, 0).getCornerRadius(), 0);
        assertEquals((int) (maximumRadius / 2), cell(editor, 1).getCornerRadius(), 0);

        // Effects and back build the page anew: it shows the margin again, where it was left, and moves it
        tool(editor, R.id.effects, 1);
        page = tool(editor, R.id.adjustments, 5);
        seekbar = page.findViewById(R.id.adjustment_seekbar);
        // The rebuilt page starts on the margin and shows the progress left by the drag to the
        // end.
        assertEquals(100, ((ICSeekbar) seekbar).getProgress());
        seek(seekbar, 50);
        assertEquals(2 * spacing, cell(editor, 0).getTop());
        assertEquals((int) (maximumRadius / 2), cell(editor, 0).getCornerRadius(), 0);
    }

    @Test
    public void aFrameDrawsOnTheCollageUntilNoFrameIsPicked() throws Exception {
        PhoneCollageEditingActivity editor = editing(PhoneCollageEditingActivity.class);
        View page = tool(editor, R.id.frames, 2);
        // Side of the square bitmap merged returns, used to turn fractions of the collage into
        // pixels.
        int size = DisplayManager.getBitmapSize();
        // The frame asset has alpha, so its pixel at (0, 32) is blended over the white background
        // to give the expected colour.
        int left = over(asset("frames/frame2_left.png").getPixel(0, 32), Color.WHITE);

        tap(item(page, 2));
        // The frame is applied asynchronously, so the test polls merged until the left edge turns
        // the frame's colour.
        idleUntil(() -> Math.abs(Color.red(merged(editor).getPixel(1, size / 2)) - Color.red(left)) < 12);
        Bitmap framed = merged(editor);
        assertColour(left, framed.getPixel(1, size / 2));
        // A quarter of the way across at mid-height lies inside the red cell, which the frame
        // leaves uncovered.
        assertColour(Color.RED, framed.getPixel(size / 4, size / 2));

        // Item 0 is no frame, and picking it brings back the plain white border.
        tap(item(page, 0));
        assertColour(Color.WHITE, merged(editor).getPixel(1, size / 2));
    }

    @Test
    public void aPatternTilesTheBackgroundAndTheColourPickerSetsASolidColour() throws Exception {
        PhoneCollageEditingActivity editor = editing(PhoneCollageEditingActivity.class);
        View page = tool(editor, R.id.patterns, 3);
        int size = DisplayManager.getBitmapSize();
        Bitmap pattern = asset("patterns/pattern1.jpg");

        tap(item(page, 1));
        // The pattern loads asynchronously, so the test waits until the border corner is no longer
        // white.
        idleUntil(() -> merged(editor).getPixel(1, 1) != Color.WHITE);
        Bitmap tiled = merged(editor);
        // tiles at the pattern's own pixels, so the border repeats it
        for (int y : new int[]{1, pattern.getHeight() + 1, size / 2}) {
            // Tiling repeats the pattern every pattern.getHeight() rows, so row h + 1 shows the
            // pattern's row 1.
            assertColour(pattern.getPixel(1, y % pattern.getHeight()), tiled.getPixel(1, y));
        }

        tap(item(page, 0));
        View picker = editor.findViewById(R.id.color_overlay_view);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // the bar's middle gives the shades; color9 holds the picked colour itself
        View bar = picker.findViewById(R.id.colorpickerbar);
        tap(bar);
        tap(picker.findViewById(R.id.color9));
        // The bar drawable's pixel at x = 360, which the test expects the centre tap to pick.
        int picked = BitmapFactory.decodeResource(editor.getResources(), R.drawable.bar).getPixel(360, 0);
        assertColour(picked, merged(editor).getPixel(1, size / 2));
        tap(picker.findViewById(R.id.color5));
        // color5 gives solid black.
        assertColour(Color.BLACK, merged(editor).getPixel(1, size / 2));
    }

    @Test
    public void aPickedStickerJoinsTheCollageAndItsCrossRemovesIt() throws Exception {
        PhoneCollageEditingActivity editor = editing(PhoneCollageEditingActivity.class);
        View page = tool(editor, R.id.stickers, 6);
        MultipleStickerLayout stickers = editor.getStickerLayout();
        int size = DisplayManager.getBitmapSize();

        // the valentine group's poster opens its grid
        RecyclerView groups = page.findViewById(R.id.list);
        // The first group's poster in the sticker list.
        tap(groups.getChildAt(0).findViewById(R.id.imageview));
        View overlay = editor.findViewById(R.id.sticker_overlay_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        RecyclerView grid = overlay.findViewById(R.id.sticker_recycler_view);
        // The first group's grid holds 20 stickers.
        assertEquals(20, grid.getAdapter().getItemCount());
        tap(grid.getChildAt(0).findViewById(R.id.imageview));
        // The sticker is added asynchronously, and picking it also closes the overlay.
        idleUntil(() -> stickers.getChildCount() == 1);
        assertEquals(View.GONE, overlay.getVisibility());

        // v01 in the middle of the collage, where the two cells meet
        Bitmap sticker = asset("stickers/valentine/v01.png");
        // The collage's centre, where the two cells meet, shows the background white under the
        // sticker's middle.
        assertColour(over(centre(sticker), Color.WHITE), centre(merged(editor)));

        // a drag on its lower edge, below the caption, moves it right over the blue cell
        Rect before = ((StickerView) stickers.getChildAt(0)).getContentRect();
        // a new sticker takes a third of the layout, centred
        assertEquals(stickers.getWidth() / 3, before.width());
        assertEquals(stickers.getWidth() / 2, before.centerX());
        // The drag starts 6 px above the sticker's bottom edge, below the caption, and moves 90 px
        // right.
        drag(stickers, before.centerX(), before.centerX() + 90, before.bottom - 6);
        Rect moved = ((StickerView) stickers.getChildAt(0)).getContentRect();
        // The sticker moves right by exactly the drag distance and keeps its height.
        assertEquals(before.left + 90, moved.left);
        assertEquals(before.top, moved.top);
        // Scales layout coordinates into the merged bitmap. Both axes divide by the layout's
        // width, which assumes a square collage.
        int x = moved.centerX() * size / stickers.getWidth(), y = moved.centerY() * size / stickers.getWidth();
        assertColour(over(centre(sticker), Color.BLUE), merged(editor).getPixel(x, y));

        // A tap on the content's top-right corner hits the sticker's cross.
        tap(stickers, moved.right, moved.top);
        assertEquals(0, stickers.getChildCount());
        // With the sticker gone, the blue cell shows through at that spot again.
        assertColour(Color.BLUE, merged(editor).getPixel(x, y));
    }

    @Test
    public void theCaptionTakesItsTextSizeOpacityFontAndColour() throws Exception {
        PhoneCollageEditingActivity editor = editing(PhoneCollageEditingActivity.class);
        View page = tool(editor, R.id.captions, 4);
        View tag = editor.getTagView();
        // The starting render, against which each later step must change the output.
        Bitmap bitmap = merged(editor);

        // tapping the caption opens the text overlay; done sets its text
        tap(tag);
        View overlay = editor.findViewById(R.id.tag_overlay_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        InputMethodManager keyboard = (InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening the overlay also raises the soft keyboard, and done hides it again.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        ((EditText) overlay.findViewById(R.id.tag_edit_field)).setText("Hello collage");
        click(editor, R.id.tag_edit_done);
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Each assertChanged returns the new render, so every step is compared only with the one
        // before it.
        bitmap = assertChanged(editor, bitmap);

        // the last font of the list
        tap(page.findViewById(R.id.fontstyle));
        RecyclerView fonts = page.findViewById(R.id.fonts_recycler_view);
        // The font list has 13 entries.
        assertEquals(13, fonts.getAdapter().getItemCount());
        // Scrolling first makes position 12 laid out, so findViewHolderForAdapterPosition can find
        // its holder.
        fonts.scrollToPosition(12);
        settle();
        tap(fonts.findViewHolderForAdapterPosition(12).itemView);
        bitmap = assertChanged(editor, bitmap);
        fonts.scrollToPosition(0);
        settle();
        tap(fonts.findViewHolderForAdapterPosition(0).itemView);
        // Picking a font closes the font list.
        assertEquals(View.GONE, page.findViewById(R.id.fonts_list_layout).getVisibility());

        View seekbar = page.findViewById(R.id.tag_seekbar);
        // The seekbar starts on opacity.
        seek(seekbar, 40);
        bitmap = assertChanged(editor, bitmap);
        // Switching to font size, then moving the same seekbar to its end.
        tap(page.findViewById(R.id.fontsize));
        seek(seekbar, 100);
        bitmap = assertChanged(editor, bitmap);

        tap(page.findViewById(R.id.text_color));
        // color5 sets the caption text colour.
        tap(editor.findViewById(R.id.color_overlay_view).findViewById(R.id.color5));
        bitmap = assertChanged(editor, bitmap);

        // Effects and back build the page anew: it shows opacity again, so a tap where opacity is changes nothing
        tap(editor.findViewById(R.id.color_overlay_view).findViewById(R.id.cross));
        tool(editor, R.id.effects, 1);
        page = tool(editor, R.id.captions, 4);
        // The rebuilt page's seekbar controls opacity again, and 40 equals the opacity already
        // set, so the render stays identical.
        seek(page.findViewById(R.id.tag_seekbar), 40);
        assertTrue(merged(editor).sameAs(bitmap));
    }

    /** Each editor's caption keeps its own size and width: a shared photo can open a second editor. */
    @Test
    public void aSlowPinchWidensTheCaptionAndASecondEditorLeavesItAsItIs() throws Exception {
        PhoneCollageEditingActivity editor = editing(PhoneCollageEditingActivity.class);
        View page = tool(editor, R.id.captions, 4);
        View tag = editor.getTagView();
        tap(tag);
        ((EditText) editor.findViewById(R.id.tag_edit_field)).setText("one two three four five six seven eight nine ten");
        click(editor, R.id.tag_edit_done);
        tap(page.findViewById(R.id.fontsize));
        // A fixed font size gives the pinch a known starting point.
        seek(page.findViewById(R.id.tag_seekbar), 50);
        Bitmap before = merged(editor);

        // Under the pinch's slow 0.5 px steps, the caption widens instead of the pinch being taken
        // as something else.
        pinch(tag, 200, 280);
        Bitmap wider = assertChanged(editor, before);

        // A second editor opens and becomes the screen; the first editor's caption must keep its
        // size and width.
        editing(PhoneCollageEditingActivity.class);
        assertTrue(merged(editor).sameAs(wider));
    }

    private static Bitmap assertChanged(BaseCollageEditingActivity editor, Bitmap before) {
        Bitmap after = merged(editor);
        assertFalse(after.sameAs(before));
        return after;
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void homeAsksOnAnEditedCollageThenGoesHome() throws Exception {
        TabletCollageEditingActivity editor = editing(TabletCollageEditingActivity.class);
        click(editor, R.id.bottom_arrow_action);
        View share = editor.findViewById(R.id.overlay_view);
        // Opening the arrow leaves the share overlay resting at translation 0.
        assertEquals(0, share.getTranslationX(), 0);

        // the share overlay slides away along its own axis and comes back with go back
        click(editor, R.id.home);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_overlay_view).getVisibility());
        // Home pushes the share overlay one screen width along x.
        assertEquals(DisplayManager.getScreenWidth(), share.getTranslationX(), 0);
        click(editor, R.id.go_back);
        assertEquals(0, share.getTranslationX(), 0);
        // Going back returns the share overlay to rest on both axes.
        assertEquals(0, share.getTranslationY(), 0);

        click(editor, R.id.home);
        click(editor, R.id.yes_sure);
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(ClassicActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK means going home drops the editor's task instead of stacking on it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(editor.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void backWithTheHomeOverlayUpSlidesTheShareOverlayAwayFromWhereItWasPushed() throws Exception {
        TabletCollageEditingActivity editor = editing(TabletCollageEditingActivity.class);
        click(editor, R.id.bottom_arrow_action);
        click(editor, R.id.home);
        View share = editor.findViewById(R.id.overlay_view);

        editor.onBackPressed();
        // Before the looper runs, the overlay is still where home pushed it.
        assertEquals(DisplayManager.getScreenWidth(), share.getTranslationX(), 0);
        settle();
        // After settling, the overlay has slid away to the opposite side, a full screen width to
        // the left.
        assertEquals(-DisplayManager.getScreenWidth(), share.getTranslationX(), 0);
    }
}
