/*
 * Test helpers for starting the collage editor. They write solid-colour PNG photos into the app
 * cache, wrap them in a collage bundle to start an editor, read the same bundle back from an
 * intent another screen started, and list the editor's image cells. photo() feeds editorIntent(),
 * editorPhotos() reads the layoutID and photo_objects entries that a started bundle carries, and
 * cells() needs an editor that is already set up.
 */
package com.brarovan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brarovan.objects.CollageObject;
import com.brarovan.photos.PhotoObject;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.ixvivio.brarovan.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's start, shared by the tests: the intent as BeamSelectionActivity.onNextClicked builds
 * it (a "collage-bundle" with the picked photos and internal=true), built from photo files or read
 * back from a started intent, and the cells the editor shows.
 */
final class EditorIntents {

    /** A 600x1200 photo file of one colour, as the picker lists it. */
    static PhotoObject photo(String name, int colour) throws Exception {
        // Callers that only care about colour get a photo twice as tall as it is wide.
        return photo(name, colour, 600, 1200);
    }

    static PhotoObject photo(String name, int colour, int width, int height) throws Exception {
        // The file is named after the given name, so a second call with the same name overwrites
        // the first file, and tests that need distinct photos must use distinct names.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel keeps the exact colour and the quality argument has
            // no effect; try-with-resources closes the file before its path is handed on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new PhotoObject(file.getPath(), 0, 0);
    }

    /** The photos keep the positionInCollage they carry. */
    static Intent editorIntent(Class<? extends Activity> editor, int layoutID, PhotoObject... photos) {
        // Photos are added in argument order.
        CollageObject collage = new CollageObject(layoutID);
        for (PhotoObject photo : photos) {
            collage.addPhotoObject(photo);
        }
        return new Intent(RuntimeEnvironment.getApplication(), editor)
                .putExtra("internal", true)
                .putExtra(CollageObject.bundleKey(), collage.getBundle());
    }

    /** Checks that the started intent opens the phone editor internally with this layout, and returns its photos. */
    static List<PhotoObject> editorPhotos(Intent started, int layoutID) {
        // Only the component's class name is compared, not its package.
        assertEquals(PhoneCollageEditingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("internal", false));
        Bundle collage = started.getBundleExtra(CollageObject.bundleKey());
        assertEquals(layoutID, collage.getInt("layoutID"));
        // Returns null rather than failing when the bundle has no photo_objects entry.
        return collage.getParcelableArrayList("photo_objects");
    }

    static List<ICImageView> cells(Activity editor) {
        // Cells are listed in child order, and a child of any other type makes the cast throw
        // ClassCastException.
        ViewGroup container = editor.findViewById(R.id.image_container);
        List<ICImageView> cells = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            cells.add((ICImageView) container.getChildAt(i));
        }
        return cells;
    }
}
