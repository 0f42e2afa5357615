/*
 * Opens the phone and tablet collage editors from a built intent, waits for each cell's photo to
 * load, then drives them with synthetic touches and button clicks. Photos come from
 * EditorIntents.photo as solid colours, so a cell's centre pixel shows which photo it holds, and
 * EditorIntents.cells lists the cells in layout order. Each interaction is followed by advancing
 * the main looper, and loading is awaited by polling because loaders deliver from background
 * threads. The tests cover layout fitting, relayout, zoom and drag limits, rotation, reorder and
 * refill, the step to the tools, and leaving with or without saving.
 */
package com.brarovan.activities;

import static com.brarovan.activities.EditorIntents.cells;
import static com.brarovan.activities.EditorIntents.editorIntent;
import static com.brarovan.activities.EditorIntents.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.BraroVanSession;
import com.brarovan.activities.base.BaseCollageEditingActivity;
import com.brarovan.collage.CollageList;
import com.brarovan.collage.CollageRect;
import com.brarovan.managers.DisplayManager;
import com.brarovan.photos.PhotoObject;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.shapes.CollageLayoutDisplayView;
import com.ixvivio.Utils.CoordinateMatcher;
import com.ixvivio.brarovan.R;
import com.ixvivio.dialogs.AppRatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The collage editor opened as BeamSelectionActivity opens it: the picked photos in a
 * "collage-bundle", first picked last in the layout, with internal=true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorTest {
    /**
     * Event clock shared by the touches of one test, raised by 20 ms per event so that events
     * arrive ordered and spaced; JUnit creates a new instance for each test, so each test starts
     * again at 0.
     */
    private long time;

    /** BeamSelectionActivity.onNextClicked with these photos picked in this order. */
    private static <T extends BaseCollageEditingActivity> T open(Class<T> editor, int layoutID, PhotoObject... picked) {
        PhotoObject[] inCollage = new PhotoObject[picked.length];
        for (int i = 0; i < picked.length; i++) {
            inCollage[i] = picked[i].copy();
            // Positions run in reverse pick order; with three picks, the first gets 2, the second
            // 1 and the last 0.
            inCollage[i].positionInCollage = picked.length - i - 1;
        }
        T activity = Robolectric.buildActivity(editor, editorIntent(editor, layoutID, inCollage)).setup().get();
        // Cells without an image Uri are not waited for, so opening with no photos returns at
        // once.
        idleUntil(() -> cells(activity).stream().allMatch(cell -> cell.getImageUriString() == null || cell.isImageLoaded()));
        return activity;
    }

    /**
     * Only the centre pixel is checked, and each RGB channel must be within 7 of the expected
     * value.
     */
    private static void assertColour(int expected, Bitmap bitmap) {
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        String message = String.format("expected #%08x, got #%08x", expected, actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    /**
     * colours[i] is checked against cell i; cells beyond the given colours are left unchecked.
     */
    private static void assertColours(List<ICImageView> cells, int... colours) {
        for (int i = 0; i < colours.length; i++) {
            assertColour(colours[i], cells.get(i).getPhotoBitmap());
        }
    }

    /**
     * The mode is read from the cell's saved-state bundle; the tests compare it with raw int
     * values.
     */
    private static int state(ICImageView cell) {
        return cell.getSavedStateBundle().getInt("mode");
    }

    /** The loaders run on background threads and deliver through the main looper. */
    private static void idleUntil(BooleanSupplier done) {
        // Allows up to 500 rounds, each advancing the looper one simulated second and sleeping 10
        // ms of real time so background threads can post their results.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // idleUntil declares no checked exception, so open and the lambdas that call it
                // need no throws clause.
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the overlays' animations and the layout passes run. */
    private static void settle() {
        // Advances the looper clock by a full second and runs everything due in that time,
        // animation frames included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A touch at (x, y) inside the view, sent to the window as the screen would. */
    private void touch(Activity activity, View view, int action, float x, float y) {
        int[] location = new int[2];
        // The view's position in the window is added, so an event dispatched through the activity
        // lands at (x, y) within the view; for example, a view at (0, 300) tapped at (10, 10) gets
        // (10, 310).
        view.getLocationInWindow(location);
        time += 20;
        // The down time is 0 for every event; only the event time advances.
        MotionEvent event = MotionEvent.obtain(0, time, action, location[0] + x, location[1] + y, 0);
        activity.dispatchTouchEvent(event);
        // Recycled right after dispatch, since nothing keeps the event.
        event.recycle();
    }

    private void tap(Activity activity, View view, float x, float y) {
        touch(activity, view, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, view, MotionEvent.ACTION_UP, x, y);
    }

    private void drag(Activity activity, View view, float fromX, float fromY, float toX, float toY) {
        touch(activity, view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Ten evenly spaced moves; for example, x from 100 to 140 gives 104, 108 and so on up to
        // 140, followed by the up event at the target.
        for (int step = 1; step <= 10; step++) {
            touch(activity, view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10);
        }
        touch(activity, view, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    @Test
    public void openShowsEachPhotoInItsCellOfARandomLayoutForTheCount() throws Exception {
        PhoneCollageEditingActivity editor = open(PhoneCollageEditingActivity.class, -1, photo("red", Color.RED), photo("blue", Color.BLUE));

        // With layout -1 the editor chooses the layout itself; any of the ids listed for two
        // photos is accepted.
        int layoutID = editor.getPhotoCollageObject().layoutID;
        assertTrue(Arrays.toString(CollageList.getLayoutIDsForPhotos(2)), Arrays.stream(CollageList.getLayoutIDsForPhotos(2)).anyMatch(id -> id == layoutID));
        View box = editor.findViewById(R.id.editor_container);
        // The box is as wide as the screen and square.
        assertEquals(DisplayManager.getScreenWidth(), box.getWidth());
        assertEquals(box.getWidth(), box.getHeight());
        // the first photo picked is the last cell
        List<ICImageView> cells = cells(editor);
        assertEquals(2, cells.size());
        assertColours(cells, Color.BLUE, Color.RED);
        CoordinateMatcher matcher = new CoordinateMatcher(box.getWidth());
        for (int i = 0; i < 2; i++) {
            CollageRect rect = CollageList.getCollage(layoutID).getCollageRect(i);
            ICImageView cell = cells.get(i);
            // Comparing left plus right, which is twice the centre, lets equal spacing on both
            // sides cancel out; the tolerance of 4 * DEFAULT_SPACING covers what remains.
            assertEquals(matcher.getLength(rect.left) + matcher.getLength(rect.right), cell.getLeft() + cell.getRight(), 4 * ICImageView.DEFAULT_SPACING);
            assertEquals(matcher.getLength(rect.top) + matcher.getLength(rect.bottom), cell.getTop() + cell.getBottom(), 4 * ICImageView.DEFAULT_SPACING);
        }
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletOpensWithTheBoxAboveTheToolStrip() throws Exception {
        // The qualifiers give a landscape screen of 1280 by 800 dp with a smallest width of 800
        // dp.
        TabletCollageEditingActivity editor = open(TabletCollageEditingActivity.class, 2, photo("red", Color.RED), photo("blue", Color.BLUE));

        View box = editor.findViewById(R.id.editor_container);
        View pager = editor.findViewById(R.id.viewpager);
        // The box takes the height between the action bar's bottom and the pager above the
        // screen's bottom, and its width equals that height.
        assertEquals(DisplayManager.getScreenHeight() - pager.getHeight() - box.getTop(), box.getHeight());
        assertEquals(box.getHeight(), box.getWidth());
        assertEquals(editor.findViewById(R.id.action_bar).getBottom(), box.getTop());
        assertColours(cells(editor), Color.BLUE, Color.RED);
    }

    @Test
    public void pickingAnotherLayoutReLaysTheSamePhotos() throws Exception {
        PhoneCollageEditingActivity editor = open(PhoneCollageEditingActivity.class, 2, photo("red", Color.RED), photo("blue", Color.BLUE));

        click(editor, R.id.layouts);
        View overlay = editor.findViewById(R.id.layout_overlay_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ListView list = overlay.findViewById(R.id.layout_listview);
        List<CollageLayoutDisplayView> shown = new ArrayList<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            ViewGroup rowView = (ViewGroup) list.getChildAt(row);
            for (int i = 0; i < rowView.getChildCount(); i++) {
                shown.add((CollageLayoutDisplayView) rowView.getChildAt(i));
            }
        }
        // The overlay's rows show exactly the layouts listed for two photos, in the same order.
        assertEquals(Arrays.toString(CollageList.getLayoutIDsForPhotos(2)), Arrays.toString(shown.stream().mapToInt(view -> view.COLLAGE_LAYOUT_ID).toArray()));

        // layout 1: one cell above the other
        CollageLayoutDisplayView one = shown.get(0);
        // The tap goes through the activity's dispatch, at the centre of the first layout shown.
        tap(editor, one, one.getWidth() / 2f, one.getHeight() / 2f);
        settle();

        assertEquals(1, editor.getPhotoCollageObject().layoutID);
        assertEquals(View.GONE, overlay.getVisibility());
        List<ICImageView> cells = cells(editor);
        // A cell wider than it is tall, with the second below the first, is the
        // one-above-the-other arrangement.
        assertTrue(cells.get(0).getWidth() > cells.get(0).getHeight());
        assertTrue(cells.get(1).getTop() >= cells.get(0).getBottom());
        // Each photo stays in its cell after the relayout.
        assertColours(cells, Color.BLUE, Color.RED);
    }

    @Test
    public void dragAndZoomButtonsKeepThePhotoWithinItsLimitsAndRotateTurnsIt() throws Exception {
        PhoneCollageEditingActivity editor = open(PhoneCollageEditingActivity.class, 2, photo("red", Color.RED), photo("blue", Color.BLUE));
        ICImageView cell = cells(editor).get(1);

        // Tapping the cell selects it, and the zoom and rotate buttons then act on it.
        tap(editor, cell, cell.getWidth() / 2f, cell.getHeight() / 2f);
        assertEquals(cell, editor.getManager().getSelectedImageView());
        // Forty clicks go past the zoom limit; the assertion shows the region width stops at cell
        // width / mMaxZoom.
        for (int i = 0; i < 40; i++) {
            click(editor, R.id.zoomin);
        }
        assertEquals((int) (cell.getWidth() / cell.mMaxZoom), cell.getRegionRect().width());
        Rect before = cell.getRegionRect();
        // Dragging the photo 40 px up moves the visible region further down the photo, so its top
        // grows.
        drag(editor, cell, cell.getWidth() / 2f, cell.getHeight() / 2f, cell.getWidth() / 2f, cell.getHeight() / 2f - 40);
        assertTrue(cell.getRegionRect().top > before.top);
        for (int i = 0; i < 40; i++) {
            click(editor, R.id.zoomout);
        }
        // Zooming out stops at mMinZoom, where the region height is cell height / mMinZoom.
        assertEquals((int) (cell.getHeight() / cell.mMinZoom), cell.getRegionRect().height());

        click(editor, R.id.rotate);
        // One rotate from the upright photo gives an orientation of 270.
        assertEquals(270, cell.getOrientation());
        // turned, the photo's width is what must fill the cell's height
        assertEquals(cell.getHeight(), cell.mMinZoom * cell.getPhotoBitmap().getWidth(), 1);
    }

    @Test
    public void reorderSwapsAndEmptiesCellsAndFillsThemFromThePickers() throws Exception {
        // Stored as readable, so tapping an empty cell opens the app's own picker rather than the
        // gallery.
        BraroVanSession.mAbleToReadPhotos = true;
        BraroVanSession.storeSession(RuntimeEnvironment.getApplication());
        PhoneCollageEditingActivity editor = open(PhoneCollageEditingActivity.class, 2, photo("red", Color.RED), photo("blue", Color.BLUE));
        List<ICImageView> cells = cells(editor);
        ICImageView first = cells.get(0), second = cells.get(1);

        click(editor, R.id.reorder);
        // After reorder is clicked, the cell's mode and the reorder label's text colour must take
        // the expected values.
        assertEquals(12, state(first));
        assertEquals(0xFFF57C00, ((TextView) editor.findViewById(R.id.reorder_label)).getCurrentTextColor());
        // A drag from cell 0's centre to one and a half widths to the right ends in the
        // neighbouring cell, and the two photos swap.
        drag(editor, first, first.getWidth() / 2f, first.getHeight() / 2f, first.getWidth() * 1.5f, first.getHeight() / 2f);
        assertColours(cells, Color.RED, Color.BLUE);
        // The swap is made in the collage data too: slot 0 now holds the red photo.
        assertTrue(editor.getPhotoCollageObject().mCollagePhotoObjects.get(0).mPhotoObject.photo_url.endsWith("red.png"));

        // the cross in the cell's corner, then a tap in the empty cell opens the photo picker
        tap(editor, second, second.getWidth() - 10, 10);
        // The cross has emptied the cell, so it has no bitmap.
        assertNull(second.getPhotoBitmap());
        tap(editor, second, second.getWidth() / 2f, second.getHeight() / 2f);
        // The picker request must carry the cell's position 1, layout 2 and the internal flag.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SinglePhotoSelectionActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1, picker.intent.getIntExtra("positionInCollage", -1));
        assertEquals(2, picker.intent.getIntExtra("layoutID", -1));
        assertTrue(picker.intent.getBooleanExtra("internal", false));
        Intent picked = new Intent().putExtra("photoobject", photo("green", Color.GREEN)).putExtra("positionInCollage", 1);
        // The result is returned as the picker would return it: a photo object and the position it
        // belongs to.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        idleUntil(second::isImageLoaded);
        assertColours(cells, Color.RED, Color.GREEN);

        // photos that can't be read are picked through the system gallery
        BraroVanSession.mAbleToReadPhotos = false;
        // With reading turned off, clearing the first cell and tapping it starts an image
        // ACTION_PICK instead.
        tap(editor, first, first.getWidth() - 10, 10);
        tap(editor, first, first.getWidth() / 2f, first.getHeight() / 2f);
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        Uri yellow = Uri.fromFile(new File(photo("yellow", Color.YELLOW).photo_url));
        // The gallery answers with a file Uri in the data, not with a photo object extra.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(yellow));
        idleUntil(first::isImageLoaded);
        assertColours(cells, Color.YELLOW, Color.GREEN);
    }

    @Test
    public void nextStoresEachCellsVisiblePartAndOpensTheTools() throws Exception {
        PhoneCollageEditingActivity editor = open(PhoneCollageEditingActivity.class, 2, photo("red", Color.RED), photo("blue", Color.BLUE));
        List<ICImageView> cells = cells(editor);

        // The visible part is scaled back to the 600 px original; for example, a region 150 px
        // wide in a 300 px wide loaded bitmap gives 300. It is computed before Next, while the
        // regions are as arranged.
        int[] visibleWidths = cells.stream().mapToInt(cell -> cell.getRegionRect().width() * 600 / cell.getPhotoBitmap().getWidth()).toArray();

        click(editor, R.id.next);
        // Next reloads the cells, so loading is awaited before anything is read.
        idleUntil(() -> cells.stream().allMatch(ICImageView::isImageLoaded));

        int[] colours = {Color.BLUE, Color.RED};
        for (int i = 0; i < 2; i++) {
            ICImageView cell = cells.get(i);
            // Every cell must be in mode 13 after Next.
            assertEquals(13, state(cell));
            assertColour(colours[i], cell.getPhotoBitmap());
            Bitmap stored;
            // Each cell's visible part is stored in an app file named photo_cache_ followed by the
            // cell's index.
            try (FileInputStream in = editor.openFileInput("photo_cache_" + i)) {
                stored = BitmapFactory.decodeStream(in);
            }
            // the loaded photo was sampled down, so the visible part was decoded again from the
            // 600 px wide original
            assertEquals(visibleWidths[i], stored.getWidth(), 2);
            // The stored crop keeps the cell's aspect ratio to within 0.02.
            assertEquals((float) cell.getWidth() / cell.getHeight(), (float) stored.getWidth() / stored.getHeight(), 0.02f);
            assertColour(colours[i], stored);
        }
        // Next moves the pager to page 1 and hides the action bar, while the finish bar, the
        // bottom arrow and the tag view are shown.
        assertEquals(1, ((ViewPager) editor.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.action_bar).getVisibility());
        for (int id : new int[]{R.id.finish_bar, R.id.bottom_arrow_action, R.id.tag_view}) {
            assertEquals(View.VISIBLE, editor.findViewById(id).getVisibility());
        }
    }

    @Test
    public void nextDecodesATurnedNarrowCellAgainFromTheOriginal() throws Exception {
        // layout 4's right-hand column is a third of the box wide; its red photo loads at 300 px wide
        PhoneCollageEditingActivity editor = open(PhoneCollageEditingActivity.class, 4, photo("red", Color.RED), photo("blue", Color.BLUE));
        ICImageView narrow = cells(editor).get(1);
        tap(editor, narrow, narrow.getWidth() / 2f, narrow.getHeight() / 2f);
        // Rotating first and then zooming out ten times leaves the turned photo at its smallest
        // zoom.
        click(editor, R.id.rotate);
        for (int i = 0; i < 10; i++) {
            click(editor, R.id.zoomout);
        }
        // turned, the photo's width fills the column's height; that part, upright and decoded again at the
        // 600 px original's scale, is as wide as the region is tall
        int visibleWidth = narrow.getRegionRect().height() * 600 / narrow.getPhotoBitmap().getWidth();

        click(editor, R.id.next);
        idleUntil(narrow::isImageLoaded);
        Bitmap stored;
        // This is cell 1's file, the narrow turned cell.
        try (FileInputStream in = editor.openFileInput("photo_cache_1")) {
            stored = BitmapFactory.decodeStream(in);
        }
        assertEquals(visibleWidth, stored.getWidth(), 2);
    }

    @Test
    public void nextWithoutAPhotoSaysSoAndStaysArranging() {
        // No photos are passed, so every cell is empty.
        PhoneCollageEditingActivity editor = open(PhoneCollageEditingActivity.class, 2);

        click(editor, R.id.next);

        assertEquals(editor.getString(R.string.photo_not_set), ((TextView) editor.findViewById(R.id.snackbar_message_view)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.action_bar).getVisibility());
        assertEquals(0, ((ViewPager) editor.findViewById(R.id.viewpager)).getCurrentItem());
        // Staying in the arranging step shows in the visible action bar, pager page 0 and mode 11.
        assertEquals(11, state(cells(editor).get(0)));
    }

    @Test
    public void backOnAnEditedCollageAsksBeforeLeaving() throws Exception {
        PhoneCollageEditingActivity editor = open(PhoneCollageEditingActivity.class, 2, photo("red", Color.RED), photo("blue", Color.BLUE));

        // Back on a collage holding photos shows the navigation overlay instead of finishing.
        editor.onBackPressed();
        settle();
        View overlay = editor.findViewById(R.id.navigation_overlay_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // go_back hides the overlay and keeps the activity open.
        click(editor, R.id.go_back);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(!editor.isFinishing());

        // Back opens it, closes it and opens it again before its fade-out ends: it stays up
        editor.onBackPressed();
        editor.onBackPressed();
        editor.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Fully opaque after settling, so the last Back's open wins over the fade-out of the one
        // before it.
        assertEquals(1f, overlay.getAlpha(), 0);
        // Confirming with yes_sure finishes the activity.
        click(editor, R.id.yes_sure);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void afterSavingACopyBackOffersTheRatingThenLeaves() throws Exception {
        PhoneCollageEditingActivity editor = open(PhoneCollageEditingActivity.class, 2, photo("red", Color.RED), photo("blue", Color.BLUE));

        editor.onBackPressed();
        settle();
        click(editor, R.id.save_copy);
        // Saving writes the file in the background; the path is set once it is written.
        idleUntil(() -> editor.getPhotoCollageObject().mSavedCollagePath != null);
        assertTrue(new File(editor.getPhotoCollageObject().mSavedCollagePath).length() > 0);

        editor.onBackPressed();
        // After a save, the first Back shows the rating dialog, and the activity is still open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppRatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!editor.isFinishing());
        // The second Back leaves.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
