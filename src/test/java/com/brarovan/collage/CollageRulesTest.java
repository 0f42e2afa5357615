/*
 * Checks the collage layout rules and how a CollageObject keeps its photos through a Bundle. Each
 * test builds its own objects, so they share no state and can run in any order.
 */
package com.brarovan.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Parcel;

import com.brarovan.objects.CollageObject;
import com.brarovan.photos.PhotoObject;
import com.ixvivio.Utils.CoordinateMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollageRulesTest {

    @Test
    public void eachLayoutForACountHasThatManyCellsFillingTheGrid() {
        // For every count from 1 to 9, each layout's cells must add up to 36 grid units, so every
        // layout covers a grid of the same size; counts 0 and 10 have no layouts and give null.
        for (int count = 1; count <= 9; count++) {
            for (int id : CollageList.getLayoutIDsForPhotos(count)) {
                Collage collage = CollageList.getCollage(id);
                assertEquals("layout " + id, count, collage.getNumber());
                int area = 0;
                for (int i = 0; i < count; i++) {
                    CollageRect r = collage.getCollageRect(i);
                    area += r.getWidth() * r.getHeight();
                }
                assertEquals("layout " + id, 36, area);
            }
        }
        assertNull(CollageList.getLayoutIDsForPhotos(0));
        assertNull(CollageList.getLayoutIDsForPhotos(10));
    }

    @Test
    public void photosFillTheirSlotsAndSurviveTheBundle() {
        PhotoObject first = new PhotoObject("/photos/a.jpg", 90, 1L);
        first.positionInCollage = 2;
        PhotoObject second = new PhotoObject("content://media/external/images/media/4", 0, 2L);
        second.positionInCollage = 0;
        second.isUri = true;
        // Position 7 is outside the three slots of layout 10, so this photo gets no slot: slot 1
        // stays empty after the round trip, and reCheckPhotoObjects keeps only the two placed
        // photos.
        PhotoObject outside = new PhotoObject("/photos/c.jpg", 0, 3L);
        outside.positionInCollage = 7;
        CollageObject collage = new CollageObject(10);
        collage.addPhotoObject(first);
        collage.addPhotoObject(second);
        collage.addPhotoObject(outside);
        collage.mSavedCollagePath = "/saved/collage.jpg";

        // The Bundle goes through a real Parcel and is read back with PhotoObject's class loader,
        // so the photo objects must survive being marshalled.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(collage.getBundle());
        parcel.setDataPosition(0);
        Bundle bundle = parcel.readBundle(PhotoObject.class.getClassLoader());
        CollageObject restored = new CollageObject(bundle);

        assertEquals(10, restored.layoutID);
        assertEquals(3, restored.mCollagePhotoObjects.size());
        assertEquals("/photos/a.jpg", restored.mCollagePhotoObjects.get(2).getPhotoUriString());
        assertEquals(90, restored.mCollagePhotoObjects.get(2).mPhotoObject.orientation);
        assertEquals(true, restored.mCollagePhotoObjects.get(0).mPhotoObject.isUri);
        assertNull(restored.mCollagePhotoObjects.get(1).mPhotoObject);
        assertEquals("/saved/collage.jpg", restored.mSavedCollagePath);
        // The restored slot holds the same CollageRect instance that the restored layout returns
        // for that index.
        assertSame(restored.mCollage.getCollageRect(1), restored.mCollagePhotoObjects.get(1).mCollageRect);

        restored.reCheckPhotoObjects();
        assertEquals(2, restored.mPhotoObjects.size());
    }

    @Test
    public void randomLayoutMatchesThePhotoCount() {
        CollageObject collage = new CollageObject();
        for (int i = 0; i < 4; i++) {
            PhotoObject photo = new PhotoObject("/photos/" + i + ".jpg", 0, i);
            photo.positionInCollage = i;
            collage.addPhotoObject(photo);
        }
        // No layout id was given, so a layout is picked here; its cell count must match the four
        // photos, and each photo must stay in the slot its positionInCollage names.
        collage.assignRandomLayout();
        assertEquals(4, collage.numPhotos);
        for (int i = 0; i < 4; i++) {
            assertEquals("/photos/" + i + ".jpg", collage.mCollagePhotoObjects.get(i).getPhotoUriString());
        }
    }

    @Test
    public void gridSpansLeaveNoGaps() {
        // 1003 is not a multiple of 6, yet the spans 0–1, 1–4 and 4–6 must add up to exactly 1003,
        // so rounding grid lines to pixels loses no pixel; getLength and getWidth must also agree
        // on the same lines.
        CoordinateMatcher matcher = new CoordinateMatcher(1003);
        assertEquals(1003, matcher.getWidth(0, 1) + matcher.getWidth(1, 4) + matcher.getWidth(4, 6));
        assertEquals(matcher.getLength(4), matcher.getLength(1) + matcher.getWidth(1, 4));
        assertEquals(0, matcher.getLength(0));
    }
}
