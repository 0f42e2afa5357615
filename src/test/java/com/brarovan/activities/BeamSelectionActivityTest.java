/*
 * Drives the photo picker the way a user would. DevicePhotos fills a fake photo store, and the
 * activity opens with the internal flag and an optional layout id. Helpers tap grid items, switch
 * albums and advance the main looper so that loading, snackbars and overlays settle. Assertions
 * read the on-screen texts and the editor intent, decoded through EditorIntents. The tests cover a
 * three-photo layout with a removal, the free-selection limits, and recovery from unreadable
 * photos through pull to refresh.
 */
package com.brarovan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brarovan.BraroVanSession;
import com.brarovan.photos.PhotoObject;
import com.ixvivio.brarovan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeamSelectionActivityTest {
    private BeamSelectionActivity activity;

    /**
     * Runs before every test, ahead of the add calls that fill the store.
     */
    @Before
    public void emptyStore() {
        DevicePhotos.install();
    }

    /** Opens the picker as the home screen does: with the chosen layout, or with none for free selection. */
    private void open(Integer layoutID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeamSelectionActivity.class).putExtra("internal", true);
        // With null the extra is left out entirely, which is how free selection is opened.
        if (layoutID != null) intent.putExtra("layoutID", layoutID);
        activity = Robolectric.buildActivity(BeamSelectionActivity.class, intent).setup().get();
    }

    private GridView grid() {
        return activity.findViewById(R.id.gridview);
    }

    private void click(View view) {
        view.performClick();
        // Half a second of looper time lets the click's posted work and short animations finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void tapPhoto(int position) {
        // The child at the position must already be on screen, because getChildAt only returns
        // laid-out children.
        grid().performItemClick(grid().getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the album overlay and picks the album shown at that place, checking the overlay's names. */
    private void pickAlbum(int index) {
        click(activity.findViewById(R.id.arrow_view));
        // The arrow reads "close" while the album overlay is up and "open" again after a pick.
        assertEquals("close", text(R.id.arrow_view));
        GridView albums = activity.findViewById(R.id.album_gv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < albums.getChildCount(); i++) {
            names.add(((TextView) albums.getChildAt(i).findViewById(R.id.textview)).getText().toString());
        }
        // Recents comes first, followed by the albums the store holds, so index 3 picks Holidays
        // and index 1 picks Camera.
        assertEquals("[Recents, Camera, Download, Holidays]", names.toString());
        click(albums.getChildAt(index).findViewById(R.id.imageview));
        assertEquals("open", text(R.id.arrow_view));
    }

    private List<PhotoObject> startedEditorPhotos(int layoutID) {
        // Reads the activity that Next started; EditorIntents unpacks its photos for the given
        // layout.
        return EditorIntents.editorPhotos(shadowOf(activity).getNextStartedActivity(), layoutID);
    }

    @Test
    public void picksPhotosAcrossAlbumsIntoTheLayoutAndOpensTheEditor() throws Exception {
        // The second argument comes back as the photo's orientation, as the 90 asserted at the end
        // shows.
        Uri oldCamera = DevicePhotos.add("Camera", 0, 100);
        DevicePhotos.add("Download", 0, 200);
        DevicePhotos.add("Holidays", 0, 300);
        Uri newCamera = DevicePhotos.add("Camera", 90, 400);
        open(5);
        DevicePhotos.settle(() -> grid().getChildCount() > 0);
        assertEquals("Recents", text(R.id.heading));
        assertEquals("Tap photos to select them", text(R.id.informative_view));

        // The texts show that layout 5 takes three photos here: 3 - 1 leaves "2 more", and after
        // three taps it reads "Ready to go".
        tapPhoto(0);
        assertEquals("2 more photos to go", text(R.id.informative_view));
        pickAlbum(3);
        assertEquals("Holidays", text(R.id.heading));
        tapPhoto(0);
        assertEquals("1 more photo to go", text(R.id.informative_view));
        pickAlbum(1);
        assertEquals("Camera", text(R.id.heading));
        // In Camera, index 1 is the older photo, which is why oldCamera reaches the editor.
        tapPhoto(1);
        assertEquals("Ready to go", text(R.id.informative_view));
        // This is a fourth pick with all three cells filled, so it is refused with a snackbar.
        tapPhoto(0);
        assertEquals("This layout is full", text(R.id.snackbar_message_view));

        // The cross on the Holidays photo in the strip takes it out again.
        RecyclerView strip = activity.findViewById(R.id.photo_selection_display);
        // The strip holds the three picks in pick order, so index 1 is the Holidays photo.
        assertEquals(3, strip.getChildCount());
        View holidayItem = strip.getChildAt(1).findViewById(R.id.selected_photo);
        long now = SystemClock.uptimeMillis();
        // Both events land 2 px inside the item's top-right corner and share one down time,
        // forming a single tap on the cross.
        holidayItem.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, holidayItem.getWidth() - 2, 2, 0));
        holidayItem.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, holidayItem.getWidth() - 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("1 more photo to go", text(R.id.informative_view));

        click(activity.findViewById(R.id.next_btn));
        List<PhotoObject> photos = startedEditorPhotos(5);
        assertEquals(2, photos.size());
        // The remaining picks were newCamera and then oldCamera. Positions run from last pick to
        // first, so oldCamera gets 0 and newCamera gets 1, while the list keeps pick order.
        assertEquals(DevicePhotos.path(newCamera), photos.get(0).photo_url);
        assertEquals(90, photos.get(0).orientation);
        assertEquals(1, photos.get(0).positionInCollage);
        assertEquals(DevicePhotos.path(oldCamera), photos.get(1).photo_url);
        assertEquals(0, photos.get(1).positionInCollage);
    }

    @Test
    public void freeSelectionNeedsOnePhotoAndStopsAtNine() throws Exception {
        // Ten photos are added, one more than the free-selection limit.
        for (int i = 1; i <= 10; i++) DevicePhotos.add("Camera", 0, i);
        open(null);
        DevicePhotos.settle(() -> grid().getChildCount() > 0);

        // Next with nothing picked shows photo_not_set and starts no activity.
        click(activity.findViewById(R.id.next));
        assertEquals(activity.getString(R.string.photo_not_set), text(R.id.snackbar_message_view));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The tenth tap is refused: the count stays at 9, the snackbar warns, and the strip holds
        // 9 items.
        for (int i = 0; i < 10; i++) tapPhoto(i);
        assertEquals("9 photos selected", text(R.id.informative_view));
        assertEquals("You can select up to 9 photos", text(R.id.snackbar_message_view));
        assertEquals(9, ((RecyclerView) activity.findViewById(R.id.photo_selection_display)).getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePhotosOfferSkipAndPullToRefreshReadsThemAgain() throws Exception {
        // The refresh spinner reports only when its animation ends in a drawn frame.
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
        // The shadow flags are static, so finally resets them even when an assertion fails,
        // keeping them out of other tests.
        try {
            DevicePhotos.unreadable = true;
            open(5);
            DevicePhotos.settle(() -> text(R.id.snackbar_message_view).equals("Unable to read your photos"));
            assertEquals("Skip", text(R.id.snackbar_button_view));
            // The failed read is recorded on the session, not only shown in the snackbar.
            assertFalse(BraroVanSession.mAbleToReadPhotos);

            DevicePhotos.unreadable = false;
            DevicePhotos.add("Camera", 0, 100);
            View pull = activity.findViewById(R.id.pull_to_refresh);
            long now = SystemClock.uptimeMillis();
            // A drag straight down from y 10 to y 400 in 20 px steps, with event times rising with
            // y; the test relies on this gesture starting a refresh, and the settle below waits
            // for its result.
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
            for (int y = 20; y <= 400; y += 20) {
                pull.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 100, 400, 0));
            DevicePhotos.settle(() -> grid().getChildCount() > 0);
            assertTrue(BraroVanSession.mAbleToReadPhotos);

            // Skip after a successful reload still starts the editor, which receives no photos for
            // layout 5.
            click(activity.findViewById(R.id.snackbar_button_view));
            assertTrue(startedEditorPhotos(5).isEmpty());
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
            ShadowView.setUseRealViewAnimations(false);
        }
    }
}
