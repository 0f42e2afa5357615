/*
 * Entry point for images shared from other apps. onCreate reads the launching intent and turns
 * each image URI from a single or multiple send into a PhotoObject. If none convert, it opens
 * ClassicActivity; otherwise it builds a CollageObject and opens the phone or tablet editor
 * directly. The photo count, capped at 9, picks the layout through CollageList, and the collage
 * reaches the editor as a bundle. isTablet is set from a resource before the intent is handled,
 * and the activity finishes itself on both paths.
 */
package com.brarovan.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.brarovan.collage.CollageList;
import com.brarovan.objects.CollageObject;
import com.brarovan.photos.PhotoObject;
import com.ixvivio.Utils.Util;
import com.ixvivio.brarovan.R;
import com.ixvivio.storage.FileUtils;

import java.util.ArrayList;

/**
 * Common Handling activity for Phone and Tablet devices since processing is same for both
 */
public class CommonIntentHandlingActivity extends FragmentActivity {


    /**
     * Rewritten from the is_tablet boolean resource on every onCreate and used to choose which
     * editor activity opens.
     */
    public static boolean isTablet = false;
    public static boolean isLandscape = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.is_tablet)) {
            isTablet = true;
        } else {
            isTablet = false;
        }
        Intent intent = getIntent();
        onActivityOpenedViaThirdParty(intent);
    }

    private void onActivityOpenedViaThirdParty(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        // Stays 0 unless at least one shared image converts, which sends the user to the main
        // screen instead of the editor.
        int mNumRegions = 0;
        ArrayList<PhotoObject> photoObjects = new ArrayList<>();
        // Only image MIME types are handled; any other type or action leaves the list empty.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    PhotoObject po = getPhotoObjectFromUri(imageUri);
                    if (po != null) {
                        photoObjects.add(po);
                        mNumRegions = 1;
                    }
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            boolean showUnLoadedPhotosIssue = false;
            if (type.startsWith("image/")) {
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null) {
                    for (Uri imageUri : imageUris) {
                        if (imageUri != null) {
                            PhotoObject po = getPhotoObjectFromUri(imageUri);
                            if (po != null) {
                                photoObjects.add(po);
                            } else {
                                showUnLoadedPhotosIssue = true;
                            }
                        }
                    }
                    // Counts only converted photos, so null or unreadable URIs are dropped rather
                    // than reserving regions.
                    mNumRegions = photoObjects.size();
                }
            }
        }
        if (mNumRegions <= 0) {
            // No shared photos, launch the main screen
            Intent launchActivityIntent = new Intent(this, ClassicActivity.class);
            startActivity(launchActivityIntent);
            finish();
        } else {
            // Caps the count used for the layout at 9; for example, 12 shared images select a
            // 9-photo layout while all 12 PhotoObjects are still passed to addPhotoObject.
            if (mNumRegions > 9) {
                mNumRegions = 9;
            } else if (mNumRegions <= 0) {
                mNumRegions = 1;
            }

            int[] layoutIDs = CollageList.getLayoutIDsForPhotos(mNumRegions);
            int assignedLayoutID;
            // When the first layout id is -1, the second is used instead.
            if (layoutIDs[0] == -1) {
                assignedLayoutID = layoutIDs[1];
            } else {
                assignedLayoutID = layoutIDs[0];
            }
            // Initialise a collage to open in Editor Directly...
            CollageObject collageObject = new CollageObject(assignedLayoutID);

            for (PhotoObject po : photoObjects) {
                collageObject.addPhotoObject(po);
            }

            // Rearranging Position of PhotoObjects in Collage
            int len = collageObject.mPhotoObjects.size();
            // Numbers the photos 0 to n-1 in the order they sit in the collage list.
            for (int i = 0; i < len; i++) {
                PhotoObject po = collageObject.mPhotoObjects.get(i);
                po.positionInCollage = i;
            }

            Bundle collage_bundle = collageObject.getBundle();
            /*
                Starting the Activity
             */
            Intent launchIntent;
            if (isTablet) {
                Log.d("CommonIntentHandling", "Opening Tablet Activity");
                launchIntent = new Intent(this, TabletCollageEditingActivity.class);
            } else {
                Log.d("CommonIntentHandling", "Opening Phone Activity");
                launchIntent = new Intent(this, PhoneCollageEditingActivity.class);
            }
            // Marked internal like the other in-app launches, with the collage bundle stored under
            // CollageObject's key.
            launchIntent.putExtra("internal", true);
            launchIntent.putExtra(CollageObject.bundleKey(), collage_bundle);
            startActivity(launchIntent);
            finish();
        }
    }

    private PhotoObject getPhotoObjectFromUri(Uri uri) {
        PhotoObject po;
        // A failed rotation read keeps the angle at 0 rather than rejecting the photo.
        int rotationAngle = 0;
        try {
            rotationAngle = Util.getRotationAngle(getApplicationContext(), uri);
        } catch (Exception ignored) {
        }
        try {
            String path = FileUtils.getPath(getApplicationContext(), uri);
            po = new PhotoObject(uri.toString(), rotationAngle, 1000L);
            // Uses the resolved file path when one exists; otherwise keeps the URI string and sets
            // isUri. Any exception here returns null, which the caller treats as an unreadable
            // photo.
            if (path != null) {
                po.photo_url = path;
            } else {
                po.photo_url = uri.toString();
                po.isUri = true;
            }
        } catch (Exception e) {
            po = null;
        }
        return po;
    }
}
