/*
 * Models a collage as a layout ID, the slots (CollageRect) that CollageList gives for that layout,
 * and the chosen photos. Photos live in mPhotoObjects and are placed into slots by their
 * positionInCollage. A position outside the slot range is skipped, so that photo gets no slot. The
 * layout is set at construction, picked at random from the IDs CollageList offers for the photo
 * count, or swapped while keeping the same slot objects. getBundle and the Bundle constructor
 * carry the layout ID, photos and saved paths across under the same keys.
 */
package com.brarovan.objects;

import android.os.Bundle;
import android.util.Log;

import com.brarovan.collage.Collage;
import com.brarovan.collage.CollageList;
import com.brarovan.collage.CollageRect;
import com.brarovan.photos.PhotoObject;

import java.util.ArrayList;
import java.util.Random;

public class CollageObject {

    public int layoutID;
    public int numPhotos;
    public ArrayList<PhotoObject> mPhotoObjects = new ArrayList<PhotoObject>();
    public ArrayList<CollagePhotoObject> mCollagePhotoObjects = new ArrayList<CollagePhotoObject>();
    public Collage mCollage;

    public String mSavedCollagePath;
    public String mSavedUriString;

    /**
     * One layout slot, which may or may not hold a photo.
     */
    public class CollagePhotoObject {
        public PhotoObject mPhotoObject; // could be null
        public CollageRect mCollageRect; // is not null

        public int getWidth() { return mCollageRect.getWidth(); }
        public int getHeight() { return mCollageRect.getHeight(); }

        public String getPhotoUriString() {
            return mPhotoObject == null ? null : mPhotoObject.photo_url;
        }

        public int getPositionInCollage() {
            return mPhotoObject == null ? -1 : mPhotoObject.positionInCollage;
        }

        /**
         * Keys follow the photo's position, for example "photo_cache_3". Every empty slot yields
         * "photo_cache_-1".
         */
        public String getDiskCacheKey() {
            return "photo_cache_" + getPositionInCollage();
        }
    }

    public CollageObject(){

    }

    /**
     * A negative ID returns early, leaving mCollage null, numPhotos 0 and no slots.
     */
    public CollageObject(int _layoutID) {
        this();

        layoutID = _layoutID;

        if (layoutID < 0) {
            return;
        }

        mCollage = CollageList.getCollage(layoutID);

        numPhotos = mCollage.getNumber();

        for (int i = 0; i < numPhotos; i++) {
            CollageRect collageRect = mCollage.getCollageRect(i);
            CollagePhotoObject c = new CollagePhotoObject();
            c.mCollageRect = collageRect;
            mCollagePhotoObjects.add(c);
        }
    }

    public CollageObject(Bundle bundle) {
        this();

        // A missing layoutID reads as -1. In that case photos are still restored, but no layout or
        // slots are built.
        layoutID = bundle.getInt("layoutID", -1);

        if (bundle.containsKey("photo_objects")) {
            mPhotoObjects = bundle.getParcelableArrayList("photo_objects");
        }

        if (layoutID != -1) {
            mCollage = CollageList.getCollage(layoutID);

            numPhotos = mCollage.getNumber();

            for (int i = 0; i < numPhotos; i++) {
                CollageRect collageRect = mCollage.getCollageRect(i);
                CollagePhotoObject c = new CollagePhotoObject();
                c.mCollageRect = collageRect;
                mCollagePhotoObjects.add(c);
            }

            // When two photos share a position, the later one in the list ends up in that slot.
            for (int i = 0; i < mPhotoObjects.size(); i++) {
                PhotoObject photoObject = mPhotoObjects.get(i);
                if (photoObject.positionInCollage < 0 || photoObject.positionInCollage >= mCollagePhotoObjects.size()) {
                    continue;
                }
                CollagePhotoObject cpo = mCollagePhotoObjects.get(photoObject.positionInCollage);
                cpo.mPhotoObject = photoObject;
            }
        }

        mSavedCollagePath = bundle.getString("savedCollagePath", null);
        mSavedUriString = bundle.getString("savedUriString", null);
    }

    /**
     * CollageList must return at least one ID for the current photo count, because Random.nextInt
     * throws on a zero bound. Slots are rebuilt from scratch, the photos are placed again by
     * positionInCollage, and the result is logged.
     */
    public void assignRandomLayout() {

        int num = mPhotoObjects.size();

        int[] layoutIDs = CollageList.getLayoutIDsForPhotos(num);

        Random random = new Random();
        int randomIndex = random.nextInt(layoutIDs.length);
        if (randomIndex >= layoutIDs.length) {
            randomIndex -= layoutIDs.length;
        }
        if (randomIndex < 0) {
            randomIndex += layoutIDs.length;
        }
        // A -1 entry is stepped over: index 0 moves to 1, and any other index moves to the one
        // before it, so 2 becomes 1.
        if (layoutIDs[randomIndex] == -1) {
            if (randomIndex == 0){
                randomIndex = 1;
            } else {
                randomIndex -= 1;
            }
        }

        layoutID = layoutIDs[randomIndex];

        mCollage = CollageList.getCollage(layoutID);

        numPhotos = mCollage.getNumber();

        mCollagePhotoObjects.clear();
        for (int i = 0; i < numPhotos; i++) {
            CollageRect collageRect = mCollage.getCollageRect(i);
            CollagePhotoObject c = new CollagePhotoObject();
            c.mCollageRect = collageRect;
            mCollagePhotoObjects.add(c);
        }

        for (int i = 0; i < mPhotoObjects.size(); i++) {
            PhotoObject photoObject = mPhotoObjects.get(i);
            if (photoObject.positionInCollage < 0 || photoObject.positionInCollage >= mCollagePhotoObjects.size()) {
                continue;
            }
            CollagePhotoObject cpo = mCollagePhotoObjects.get(photoObject.positionInCollage);
            cpo.mPhotoObject = photoObject;
        }

        display();
    }

    /**
     * Keeps the existing slot objects and their photos and swaps only their rects. The list must
     * already hold at least numPhotos slots, or get(i) throws IndexOutOfBoundsException. Slots
     * beyond numPhotos keep their old rects.
     */
    public void resetLayoutID(int _layoutID) {
        layoutID = _layoutID;

        mCollage = CollageList.getCollage(layoutID);

        numPhotos = mCollage.getNumber();

        for (int i = 0; i < numPhotos; i++) {
            CollageRect collageRect = mCollage.getCollageRect(i);
            CollagePhotoObject c = mCollagePhotoObjects.get(i);
            c.mCollageRect = collageRect;
        }
    }

    /**
     * Null is ignored. This only appends to the photo list, and slots are not updated until a
     * layout is rebuilt.
     */
    public void addPhotoObject(PhotoObject po) {
        if (po != null) {
            mPhotoObjects.add(po);
        }
    }

    public void addPhotoObject(PhotoObject po, int index) {
        if (po != null) {
            mPhotoObjects.add(index, po);
        }
    }

    /**
     * Removes only the first match, found either by identity or by an equal photo_url, so a second
     * entry with the same URL stays.
     */
    public void removePhotoObject(PhotoObject po) {
        if (po == null) {
            return;
        }

        int index = -1;
        for (int i = 0; i < mPhotoObjects.size(); i++) {
            PhotoObject photoObject = mPhotoObjects.get(i);
            if (photoObject == po) {
                index = i;
                break;
            }
            if (photoObject.photo_url.contentEquals(po.photo_url)) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index < mPhotoObjects.size()) {
            mPhotoObjects.remove(index);
        }
    }

    public static String bundleKey() {
        return "collage-bundle";
    }


    // WARNING: This function depends on mCollagePhotoObjects being set
    public void reCheckPhotoObjects() {
        // Builds a new list in slot order from the filled slots and drops empty ones. The old list
        // object is replaced, not cleared.
        mPhotoObjects = new ArrayList<PhotoObject>();

        for (CollagePhotoObject collagePhotoObject : mCollagePhotoObjects) {
            if (collagePhotoObject.mPhotoObject != null ) {
                mPhotoObjects.add(collagePhotoObject.mPhotoObject);
            }
        }
    }

    /**
     * Writes the keys the Bundle constructor reads. Slots and numPhotos are not stored, since they
     * are rebuilt from layoutID on restore.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt("layoutID", layoutID);
        bundle.putParcelableArrayList("photo_objects", mPhotoObjects);
        bundle.putString("savedCollagePath", mSavedCollagePath);
        bundle.putString("savedUriString", mSavedUriString);

        return bundle;
    }

    /**
     * Logs one line per photo, in list order.
     */
    public void display() {
        for (PhotoObject po : mPhotoObjects) {
            Log.d("CollageObject", "POS: " + po.positionInCollage + "URL:" + po.photo_url);
        }
    }
}
