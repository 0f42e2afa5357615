/*
 * Checks that the single-photo picker hands one photo back to the editor. Whether the photo is
 * tapped in the picker's own grid or picked through the system gallery, it returns in a RESULT_OK
 * intent that echoes the cell position and layout the picker was opened with. DevicePhotos is
 * reset before each test, photos must be added before open(), and pickInGallery feeds the
 * gallery's answer back through the shadow activity.
 */
package com.brarovan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.brarovan.photos.PhotoObject;
import com.ixvivio.brarovan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SinglePhotoSelectionActivityTest {
    /**
     * Replaced by each open(), so a test that opens the picker twice checks the second picker.
     */
    private SinglePhotoSelectionActivity activity;

    @Before
    public void emptyStore() {
        DevicePhotos.install();
    }

    /** Opens the picker as the editor does for its third cell of layout 5. */
    private void open() {
        // returnedPhoto expects the layoutID and positionInCollage given here back unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePhotoSelectionActivity.class)
                .putExtra("positionInCollage", 2).putExtra("layoutID", 5).putExtra("internal", true);
        activity = Robolectric.buildActivity(SinglePhotoSelectionActivity.class, intent).setup().get();
    }

    /** Checks that the picker finished with the photo for the editor's cell, and returns it. */
    private PhotoObject returnedPhoto() {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(5, result.getIntExtra("layoutID", -1));
        assertEquals(2, result.getIntExtra("positionInCollage", -1));
        return result.getParcelableExtra("photoobject");
    }

    /** Taps "Choose from gallery" and answers the system picker with the given result data. */
    private void pickInGallery(Intent data) {
        activity.findViewById(R.id.select_from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // receiveResult matches the pending request by its intent and delivers the result to the
        // activity; the half-second idle lets any work it posts finish.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void tappedPhotoGoesBackToTheEditorsCell() throws Exception {
        DevicePhotos.add("Camera", 0, 100);
        Uri newest = DevicePhotos.add("Holidays", 180, 200);
        open();
        GridView grid = activity.findViewById(R.id.gridview);
        // The grid waits until it has at least one child before it is clicked.
        DevicePhotos.settle(() -> grid.getChildCount() > 0);

        // Position 0 must hold the photo added last, so the grid lists the newest first, and the
        // photo's stored orientation travels with it.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PhotoObject photo = returnedPhoto();
        assertEquals(DevicePhotos.path(newest), photo.photo_url);
        assertEquals(180, photo.orientation);
    }

    @Test
    public void galleryPickGoesBackAsAPathOrAsTheContentUri() throws Exception {
        Uri stored = DevicePhotos.add("Camera", 90, 100);
        open();
        pickInGallery(new Intent().setData(stored));
        PhotoObject photo = returnedPhoto();
        assertEquals(DevicePhotos.path(stored), photo.photo_url);
        assertEquals(90, photo.orientation);
        // A content Uri from the device store comes back as its file path, with isUri false.
        assertFalse(photo.isUri);

        open();
        pickInGallery(new Intent().setData(Uri.parse("content://com.example.files/shared/photo.jpg")));
        photo = returnedPhoto();
        assertEquals("content://com.example.files/shared/photo.jpg", photo.photo_url);
        // A Uri from another provider is passed on unchanged as a string, with isUri set.
        assertTrue(photo.isUri);
    }

    @Test
    public void galleryResultWithoutAPhotoKeepsThePickerOpen() {
        open();
        // A null result has no data Uri, so the picker stays open and shows the error in its
        // snackbar.
        pickInGallery(null);
        assertFalse(activity.isFinishing());
        assertEquals("Unable to read the selected photo",
                ((TextView) activity.findViewById(R.id.snackbar_message_view)).getText().toString());
    }
}
