/*
 * Checks FileUtils.getPath for Uris other than content Uris. A file Uri must give back its plain
 * path, with the space in the name covering a character that a Uri holds encoded, and an http Uri
 * must give null.
 */
package com.ixvivio.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Content Uris (a MediaStore row's path, or none) are checked through the gallery pick in
 * SinglePhotoSelectionActivityTest; the other schemes are checked here.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void pathOfAFileUriAndNoneForOtherSchemes() {
        assertEquals("/sdcard/a b.jpg",
                FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.fromFile(new File("/sdcard/a b.jpg"))));
        // An http Uri names no local file, so getPath must give null rather than the Uri's own
        // path.
        assertNull(FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.parse("http://host/a.jpg")));
    }
}
