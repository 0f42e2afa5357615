/*
 * Walks TutorialActivity as a user would, from the home screen's learn-how-to-use button, through
 * the demo collage's arranging pages and the tools overlay, to the close control. open builds the
 * home activity and starts the tutorial from the Intent it fires. click, tap and drag then drive
 * every step, and each ends with settle, which runs the looper and draws the window. The touch
 * helpers turn view-relative points into window coordinates. Checks read the pager page, view
 * visibilities and colours sampled from rendered bitmaps. The long walkthrough covers the whole
 * path; the other tests reach a tool strip through arrange and openTools, then tap a single icon.
 */
package com.brarovan.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.activities.ClassicActivity;
import com.brarovan.collage.CollageList;
import com.brarovan.collage.CollageRect;
import com.brarovan.managers.DisplayManager;
import com.brarovan.views.ColorHighlightImageView;
import com.brarovan.views.HorizontalListView;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.shapes.CollageLayoutDisplayView;
import com.ixvivio.Utils.CoordinateMatcher;
import com.ixvivio.brarovan.R;
import com.ixvivio.photoeditor.PhotoEffects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The tutorial as the main page's "learn how to use" opens it, on a phone tall enough for its
 * hints below the collage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TutorialActivityTest {
    /**
     * The demo collage's three cell colours in cell order; a cell matches when its centre pixel is
     * close to one of these.
     */
    private static final int RED = 0xFFE57373, BLUE = 0xFF64B5F6, GREEN = 0xFF81C784;
    /**
     * Event clock for synthetic touches. It grows by 20 ms per event, so each gesture's events
     * arrive in increasing time order.
     */
    private long time;
    private TutorialActivity tutorial;

    private void open() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The package's launch Intent starts the home screen as a launcher would. The settle that
        // follows only runs the looper, because tutorial is still null.
        ClassicActivity home = Robolectric.buildActivity(ClassicActivity.class, launch).setup().get();
        settle();
        home.findViewById(R.id.learn_how_to_use).performClick();
        // The tutorial is built from the exact Intent the home screen fired, so any extras the
        // home screen sets reach TutorialActivity.
        Intent started = shadowOf(home).getNextStartedActivity();
        tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        settle();
    }

    /** Runs what is due in the next second, then draws the screen twice, which ends the pager's scroll. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Until open has built the tutorial there is no tutorial window to draw, so only the
        // looper runs.
        if (tutorial != null) {
            render(tutorial.getWindow().getDecorView());
            render(tutorial.getWindow().getDecorView());
        }
    }

    /** The frame decoder runs on a background thread and delivers through the main looper. */
    private void idleUntil(BooleanSupplier done) {
        // At most 500 rounds of settle plus a 10 ms sleep, which gives the background thread real
        // time to finish; the closing assert fails the test if the condition never came true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private List<ICImageView> cells() {
        // Every child of image_container is taken to be a cell, in child order, which is the order
        // the colour lists use.
        ViewGroup container = tutorial.findViewById(R.id.image_container);
        List<ICImageView> cells = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            cells.add((ICImageView) container.getChildAt(i));
        }
        return cells;
    }

    private static int centre(Bitmap bitmap) {
        // Uses integer halves, so a 301 by 201 bitmap is sampled at (150, 100).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColour(int expected, int actual) {
        String message = String.format("expected #%08x, got #%08x", expected, actual);
        // Each colour channel may differ by at most 7 and alpha is ignored; for example, an
        // expected red of 200 accepts anything from 193 to 207.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    private static void assertColours(List<ICImageView> cells, int... colours) {
        for (int i = 0; i < colours.length; i++) {
            assertColour(colours[i], centre(cells.get(i).getPhotoBitmap()));
        }
    }

    /** What the view shows, drawn as the screen would. */
    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int page() {
        return ((ViewPager) tutorial.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private int visibility(int id) {
        return tutorial.findViewById(id).getVisibility();
    }

    /** The label or button without an id that shows this text. */
    private static View withText(View root, String text) {
        // contentEquals compares characters, so a styled CharSequence still matches a plain
        // String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Searches depth-first in child order and the first match wins, so text shown twice
        // resolves to the earlier view.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(int id) {
        tutorial.findViewById(id).performClick();
        settle();
    }

    private void click(View view) {
        view.performClick();
        settle();
    }

    private void touch(View view, int action, float x, float y) {
        int[] location = new int[2];
        // The point is given relative to the view and shifted by the view's window position,
        // because the event is sent to the whole activity window.
        view.getLocationInWindow(location);
        time += 20;
        MotionEvent event = MotionEvent.obtain(0, time, action, location[0] + x, location[1] + y, 0);
        tutorial.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Ten evenly spaced moves; a 30 px drag, for example, advances 3 px per event.
        for (int step = 1; step <= 10; step++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        settle();
    }

    /** Through the arranging steps to the second tap of reorder. */
    private void arrange() {
        open();
        // The welcome screen's start button has no id, so it is found by its label string.
        click(withText(tutorial.findViewById(R.id.welcome_layout), tutorial.getString(R.string.start_now_with_collage_making)));
        click(R.id.tutorial_gesture_btn);
        ICImageView cell = cells().get(0);
        // A 30 px drag to the left on the first cell is what moves the pager from page 0 to the
        // transform page, as the walkthrough asserts.
        drag(cell, cell.getWidth() / 2f, cell.getHeight() / 2f, cell.getWidth() / 2f - 30, cell.getHeight() / 2f);
        click(R.id.tutorial_overlay_btn);
        click(R.id.layouts);
        click(R.id.back);
        // The first tap turns reorder on and the second turns it off again.
        click(R.id.reorder);
        click(R.id.reorder);
    }

    /** Next, then the arrow overlay opened and its hints stepped through. */
    private void openTools() {
        click(R.id.action_bar_next);
        click(R.id.bottom_arrow_action);
        click(R.id.tutorial_controls_ok);
        click(R.id.tutorial_controls_ok);
    }

    /** The shown tool strip's icon at this position, scrolled into view and tapped. */
    private void tapIcon(int position) {
        // Uses the strip of whichever fragment is showing, so the same helper serves the effects,
        // frames and patterns pages.
        HorizontalListView list = tutorial.getVisibleFragment().getView().findViewById(R.id.list);
        // Scrolling by position times the first child's width brings icon number position to the
        // left edge, provided all icons share that width.
        list.scrollTo(position * list.getChildAt(0).getWidth());
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            ColorHighlightImageView icon = (ColorHighlightImageView) list.getChildAt(i);
            // Icons are matched by view tag, which equals the adapter position, not by child
            // index.
            if (icon.getViewTag() == position) {
                tap(icon, icon.getWidth() / 2f, icon.getHeight() / 2f);
            }
        }
    }

    @Test
    public void walkthroughArrangesTheDemoCollageOpensTheToolsAndCloses() {
        open();
        List<ICImageView> cells = cells();
        // The demo opens on page 0 with three cells coloured red, blue and green.
        assertEquals(3, cells.size());
        assertColours(cells, RED, BLUE, GREEN);
        assertEquals(0, page());

        // the welcome, then the gesture hint below the collage
        View welcome = tutorial.findViewById(R.id.welcome_layout);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        click(withText(welcome, tutorial.getString(R.string.start_now_with_collage_making)));
        assertEquals(View.GONE, welcome.getVisibility());
        View box = tutorial.findViewById(R.id.editor_container);
        // The hint area below the collage must fill exactly the space from the editor box to the
        // screen bottom, give or take one pixel.
        assertEquals(DisplayManager.getScreenHeight() - box.getBottom(), tutorial.findViewById(R.id.tut_bottom_view).getHeight(), 1);
        click(R.id.tutorial_gesture_btn);
        assertEquals(View.GONE, visibility(R.id.tutorial_photo_gesture));

        // dragging a photo moves on to the transform page, whose controls are then pointed out
        ICImageView first = cells.get(0);
        drag(first, first.getWidth() / 2f, first.getHeight() / 2f, first.getWidth() / 2f - 30, first.getHeight() / 2f);
        assertEquals(1, page());
        assertEquals(View.VISIBLE, visibility(R.id.viewpager_highlight));
        click(R.id.tutorial_overlay_btn);
        assertEquals(View.GONE, visibility(R.id.viewpager_highlight));
        assertEquals(View.VISIBLE, visibility(R.id.tutorial_layout_change));

        // the layouts list, and another layout for the same photos
        click(R.id.layouts);
        assertEquals(View.GONE, visibility(R.id.tutorial_layout_change));
        assertEquals(View.VISIBLE, visibility(R.id.tutorial_reorder));
        View overlay = tutorial.findViewById(R.id.layout_overlay_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        CollageLayoutDisplayView other = null;
        ListView list = overlay.findViewById(R.id.layout_listview);
        for (int row = 0; row < list.getChildCount(); row++) {
            ViewGroup rowView = (ViewGroup) list.getChildAt(row);
            for (int i = 0; i < rowView.getChildCount() && other == null; i++) {
                CollageLayoutDisplayView shown = (CollageLayoutDisplayView) rowView.getChildAt(i);
                // Skips layout id 9 and keeps the first other layout shown; once one is found, the
                // inner loop condition stops every later row from replacing it.
                other = shown.COLLAGE_LAYOUT_ID == 9 ? null : shown;
            }
        }
        tap(other, other.getWidth() / 2f, other.getHeight() / 2f);
        assertEquals(View.GONE, overlay.getVisibility());
        CoordinateMatcher matcher = new CoordinateMatcher(box.getWidth());
        for (int i = 0; i < 3; i++) {
            CollageRect rect = CollageList.getCollage(other.COLLAGE_LAYOUT_ID).getCollageRect(i);
            ICImageView cell = cells.get(i);
            // Left plus right is twice the centre, so this checks that each cell is centred on its
            // grid rect. The tolerance of four spacings leaves room for the gaps between cells.
            assertEquals(matcher.getLength(rect.left) + matcher.getLength(rect.right), cell.getLeft() + cell.getRight(), 4 * ICImageView.DEFAULT_SPACING);
            assertEquals(matcher.getLength(rect.top) + matcher.getLength(rect.bottom), cell.getTop() + cell.getBottom(), 4 * ICImageView.DEFAULT_SPACING);
        }
        // Switching layouts leaves every photo in its cell.
        assertColours(cells, RED, BLUE, GREEN);

        // reorder: the arrow from the first photo to the third, a swap, and a second tap ends it
        click(R.id.reorder);
        assertEquals("Tap Again", ((TextView) tutorial.findViewById(R.id.tap_label)).getText().toString());
        // The cell's saved mode is 12 while reorder is on, and it changes to 11 after the second
        // tap.
        assertEquals(12, cells.get(0).getSavedStateBundle().getInt("mode"));
        ICImageView third = cells.get(2);
        Bitmap arrow = render(tutorial.findViewById(R.id.arrow_view));
        // The arrow view is sampled at the centres of the first and third cells, measured from the
        // container's origin, and must be white at both.
        assertEquals(Color.WHITE, arrow.getPixel(first.getLeft() + first.getWidth() / 2, first.getTop() + first.getHeight() / 2));
        assertEquals(Color.WHITE, arrow.getPixel(third.getLeft() + third.getWidth() / 2, third.getTop() + third.getHeight() / 2));
        // The target is given relative to the first cell, because touch adds the first cell's own
        // window position; dropping on the third cell swaps the two photos.
        drag(first, first.getWidth() / 2f, first.getHeight() / 2f,
                third.getLeft() - first.getLeft() + third.getWidth() / 2f, third.getTop() - first.getTop() + third.getHeight() / 2f);
        assertColours(cells, GREEN, BLUE, RED);
        click(R.id.reorder);
        assertEquals(11, cells.get(0).getSavedStateBundle().getInt("mode"));
        assertEquals(View.GONE, visibility(R.id.tutorial_reorder));
        assertEquals(View.INVISIBLE, visibility(R.id.action_bar));
        assertEquals(View.VISIBLE, visibility(R.id.action_bar_next));

        // Next keeps what each cell shows
        int[][] visible = new int[3][];
        // Records each cell's visible region before Next; afterwards every photo bitmap must have
        // exactly those dimensions, and every cell mode 13.
        for (int i = 0; i < 3; i++) {
            visible[i] = new int[]{cells.get(i).getRegionRect().width(), cells.get(i).getRegionRect().height()};
        }
        click(R.id.action_bar_next);
        for (int i = 0; i < 3; i++) {
            ICImageView cell = cells.get(i);
            assertEquals(13, cell.getSavedStateBundle().getInt("mode"));
            assertEquals(visible[i][0], cell.getPhotoBitmap().getWidth());
            assertEquals(visible[i][1], cell.getPhotoBitmap().getHeight());
        }
        assertColours(cells, GREEN, BLUE, RED);
        assertEquals(View.GONE, visibility(R.id.action_bar_next));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_arrow_action));
        assertEquals(2, page());

        // the arrow overlay's steps: sharing, editing, then the tools
        click(R.id.bottom_arrow_action);
        View tools = tutorial.findViewById(R.id.overlay_view);
        // A translation of 0 means the tools overlay sits in its place on screen.
        assertEquals(0f, tools.getTranslationY(), 0);
        assertEquals(3, page());
        assertEquals(View.VISIBLE, visibility(R.id.share_controls_display));
        click(R.id.tutorial_controls_ok);
        assertEquals(View.GONE, visibility(R.id.share_controls_display));
        assertEquals(View.VISIBLE, visibility(R.id.action_controls_display));
        click(R.id.tutorial_controls_ok);
        assertEquals(View.GONE, visibility(R.id.action_controls_display));
        assertEquals(View.VISIBLE, visibility(R.id.tutorial_actions_display));
        assertEquals(View.GONE, visibility(R.id.tutorial_controls_ok));
        // Sharing and the close control stay hidden until a tool is picked.
        assertEquals(View.INVISIBLE, visibility(R.id.share_layout));
        assertEquals(View.INVISIBLE, visibility(R.id.power_cross));

        // adjustments: the seekbar widens the gaps; sharing and the close control open up
        click(R.id.adjustments);
        assertEquals(8, page());
        // The tools overlay has moved down by a full screen height, out of view.
        assertEquals(DisplayManager.getScreenHeight(), tools.getTranslationY(), 0);
        assertEquals(View.GONE, visibility(R.id.tutorial_action_upper));
        assertEquals(View.VISIBLE, visibility(R.id.share_layout));
        assertEquals(View.VISIBLE, visibility(R.id.power_cross));
        View seekbar = tutorial.findViewById(R.id.adjustment_seekbar);
        int left = first.getLeft();
        // A tap near the seekbar's right end must widen the gaps, which moves the first cell's
        // left edge to the right.
        tap(seekbar, seekbar.getWidth() - 1, 1);
        assertTrue(first.getLeft() > left);

        // captions: the fonts page shows the caption, a tap on it opens its editor
        click(R.id.bottom_arrow_action);
        click(R.id.captions);
        assertEquals(7, page());
        View tag = tutorial.findViewById(R.id.tag_view);
        // The caption stays invisible until the tag seekbar is tapped.
        assertEquals(View.INVISIBLE, tag.getVisibility());
        View tagSeekbar = tutorial.findViewById(R.id.tag_seekbar);
        tap(tagSeekbar, tagSeekbar.getWidth() / 2f, 1);
        assertEquals(View.VISIBLE, tag.getVisibility());
        Bitmap before = render(tag);
        tap(tag, tag.getWidth() / 2f, tag.getHeight() / 2f);
        View editor = tutorial.findViewById(R.id.tag_overlay_view);
        assertEquals(View.VISIBLE, editor.getVisibility());
        InputMethodManager keyboard = (InputMethodManager) tutorial.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening the caption editor must show the soft keyboard, and Done must hide it again.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        ((EditText) editor.findViewById(R.id.tag_edit_field)).setText("Our summer");
        click(R.id.tag_edit_done);
        assertEquals(View.GONE, editor.getVisibility());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // The rendered caption must look different once the new text is set.
        assertTrue(!before.sameAs(render(tag)));

        // sharing says the collage is saved already; the close control ends the tutorial
        click(R.id.bottom_arrow_action);
        // The Facebook entry has no id and is found by its label; it must answer with the
        // already-saved message in the snackbar.
        click(withText(tutorial.findViewById(R.id.share_layout), tutorial.getString(R.string.ic_facebook)));
        assertEquals(tutorial.getString(R.string.photo_already_saved), ((TextView) tutorial.findViewById(R.id.snackbar_message_view)).getText().toString());
        click(R.id.power_cross);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void theLastFilterIconRecoloursTheSelectedPhotoWithBosch() throws Exception {
        arrange();
        // the square cell zoomed out to show its whole photo, which Next then keeps as it is
        ICImageView square = cells().get(1);
        // Tapping the second cell selects it; five zoom-outs then widen its region until it spans
        // the whole photo, as the next assert checks.
        tap(square, square.getWidth() / 2f, square.getHeight() / 2f);
        for (int i = 0; i < 5; i++) {
            click(R.id.zoomout);
        }
        assertEquals(square.getPhotoBitmap().getWidth(), square.getRegionRect().width());
        openTools();
        click(R.id.effects);
        assertEquals(4, page());

        // the tenth icon, after Moonlight
        tapIcon(9);

        assertEquals(PhotoEffects.BOSCH, square.effect);
        // at the photo's centre Bosch is its colour table alone
        Bitmap table;
        try (InputStream in = tutorial.getAssets().open("mapping/bosch.png")) {
            table = BitmapFactory.decodeStream(in);
        }
        // Each channel of BLUE selects a column in row 0 of the table, and only that pixel's same
        // channel is kept: BLUE's red value picks the pixel whose red is used, and likewise for
        // green and blue.
        int expected = Color.rgb(Color.red(table.getPixel(Color.red(BLUE), 0)), Color.green(table.getPixel(Color.green(BLUE), 0)), Color.blue(table.getPixel(Color.blue(BLUE), 0)));
        assertColour(expected, centre(square.getPhotoBitmap()));
        // The other two cells keep their colours, so the effect touches only the selected cell.
        assertColour(RED, centre(cells().get(0).getPhotoBitmap()));
        assertColour(GREEN, centre(cells().get(2).getPhotoBitmap()));
    }

    @Test
    public void aFrameIconDrawsThatFrameAroundTheCollage() {
        arrange();
        openTools();
        click(R.id.frames);
        assertEquals(5, page());
        View frame = tutorial.findViewById(R.id.frame_view);
        // Before any frame is chosen, the top-centre pixel of the frame view is fully transparent.
        assertEquals(0, Color.alpha(render(frame).getPixel(frame.getWidth() / 2, 0)));

        tapIcon(1);

        // The frame arrives through the background decoder, so the test waits until the top edge
        // is drawn; the centre staying transparent shows that the frame only borders the collage.
        idleUntil(() -> Color.alpha(render(frame).getPixel(frame.getWidth() / 2, 0)) > 0);
        assertEquals(0, Color.alpha(render(frame).getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
    }

    @Test
    public void thePatternStripsColourIconSaysColoursAreOffInTheTutorial() {
        arrange();
        openTools();
        click(R.id.patterns);
        assertEquals(6, page());

        // Icon 0 of the pattern strip; in the tutorial, tapping it only posts the colours-disabled
        // snackbar.
        tapIcon(0);

        assertEquals(tutorial.getString(R.string.tutorial_colors_disabled), ((TextView) tutorial.findViewById(R.id.snackbar_message_view)).getText().toString());
    }
}
