/*
 * Robolectric tests of how CommonIntentHandlingActivity handles shares from other apps: it must
 * finish during creation and start another activity, whose intent the tests inspect. Before each
 * test, DevicePhotos.install resets the device photo store, and DevicePhotos.add then registers
 * each photo to be shared.
 */
package com.brarovan.activities;

import static com.brarovan.activities.EditorIntents.editorPhotos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.brarovan.photos.PhotoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonIntentHandlingActivityTest {

    @Before
    public void emptyStore() {
        DevicePhotos.install();
    }

    /** Delivers a share from another app, checks that the activity finished and returns what it started. */
    private Intent share(Intent intent) {
        // The class is set explicitly because the intent is delivered directly rather than
        // resolved. Only create runs, so the activity must finish in onCreate.
        intent.setClass(RuntimeEnvironment.getApplication(), CommonIntentHandlingActivity.class);
        CommonIntentHandlingActivity activity = Robolectric.buildActivity(CommonIntentHandlingActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void oneSharedImageOpensTheEditorWithTheOnePhotoLayout() throws Exception {
        Uri photo = DevicePhotos.add("Camera", 270, 100);
        List<PhotoObject> photos = editorPhotos(share(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, photo)), 0);
        assertEquals(1, photos.size());
        assertEquals(DevicePhotos.path(photo), photos.get(0).photo_url);
        // The orientation given to DevicePhotos.add comes through on the photo.
        assertEquals(270, photos.get(0).orientation);
        assertEquals(0, photos.get(0).positionInCollage);
    }

    @Test
    public void twelveSharedImagesOpenTheEditorWithANinePhotoLayout() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        // Twelve photos are shared, and each is expected at the collage position equal to its
        // index in the share.
        for (int i = 0; i < 12; i++) uris.add(DevicePhotos.add("Camera", 0, i));
        List<PhotoObject> photos = editorPhotos(share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)), 48);
        assertEquals(12, photos.size());
        for (int i = 0; i < 12; i++) {
            assertEquals(DevicePhotos.path(uris.get(i)), photos.get(i).photo_url);
            assertEquals(i, photos.get(i).positionInCollage);
        }
    }

    @Test
    public void shareWithoutImagesOpensTheHomeScreen() {
        // A share carrying only text starts ClassicActivity.
        Intent started = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        assertEquals(ClassicActivity.class.getName(), started.getComponent().getClassName());
    }
}
