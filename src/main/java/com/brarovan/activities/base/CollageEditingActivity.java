/*
 * Builds and edits a collage from photos, whether the user is filling an empty cell or another app
 * has shared images to this screen. Tapping an empty cell records that cell's position. It then
 * opens either the app's own single-photo picker or the system gallery, each under its own request
 * code. onActivityResult puts the returned photo into the recorded cell through mManager. Shared
 * images are turned into a new CollageObject whose layout is picked from the photo count. The
 * pending cell position is saved and restored across activity recreation, so a gallery result that
 * arrives after a restart still reaches the right cell.
 */
package com.brarovan.activities.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.brarovan.BraroVanSession;
import com.brarovan.activities.SinglePhotoSelectionActivity;
import com.brarovan.collage.CollageList;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.objects.CollageObject;
import com.brarovan.photos.PhotoObject;
import com.brarovan.stickers.MultipleStickerLayout;
import com.brarovan.views.SnackBar;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.ixvivio.brarovan.R;
import com.ixvivio.storage.TorroBexExternalStorage;

import java.util.ArrayList;

public abstract class CollageEditingActivity extends BaseCollageEditingActivity {

    private static final String TAG = CollageEditingActivity.class.getSimpleName();

    /**
     * Request codes that tell onActivityResult which picker replied; the internal picker returns
     * its own position extra, while the gallery result relies on
     * LAST_PHOTO_RESET_SELECTION_POSITION.
     */
    protected static final int PHOTO_CHOOSE_REQUEST_CODE = 1992;
    protected static final int GALLERY_OPENED_REQUEST_CODE = 1231;
    private static final String KEY_LAST_PHOTO_RESET_POS = "mLastPhotoReset";
    /**
     * Cell waiting for a gallery photo, or -1 when none is pending; it is written on every
     * empty-cell tap and cleared once a gallery photo is placed.
     */
    private int LAST_PHOTO_RESET_SELECTION_POSITION = -1;
    private MultipleStickerLayout mStickerLayout;

    public ICImageView.OnICImageViewListener getICImageViewListener() {
        return onICImageViewListener;
    }

    /**
     * Listener handed to the collage image views; selection is passed to the manager first and
     * then to whichever fragment is visible.
     */
    public ICImageView.OnICImageViewListener onICImageViewListener = new ICImageView.OnICImageViewListener() {
        @Override
        public void onSelected(ICImageView imageView, int positionInCollage) {
            if (mManager != null) {
                mManager.setSelectedImageView(imageView);
            }
            BaseFragment fragment = getVisibleFragment();
            if (fragment != null) {
                fragment.onImageViewSelected(imageView);
            }
        }

        @Override
        public void onEmptyViewTapped(ICImageView imageView, int position) {
            // Recorded before either branch, but only the gallery path reads it back; the internal
            // picker is given the position as an extra instead.
            LAST_PHOTO_RESET_SELECTION_POSITION = imageView.positionInCollage;
            // The session flag decides the picker: with it set, the app's own selector is used,
            // and otherwise the system gallery is used.
            if (BraroVanSession.mAbleToReadPhotos) {
                int positionInCollage = imageView.positionInCollage;
                int layoutID = mCollageObject.layoutID;
                Intent intent = new Intent(CollageEditingActivity.this, SinglePhotoSelectionActivity.class);
                intent.putExtra("positionInCollage", positionInCollage);
                intent.putExtra("layoutID", layoutID);
                intent.putExtra("internal",true);
                startActivityForResult(intent, PHOTO_CHOOSE_REQUEST_CODE);
            } else {
                // ACTION_PICK on external images; the result carries only a content Uri, so the
                // target cell must come from the stored field.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, GALLERY_OPENED_REQUEST_CODE);
            }
        }
    };

    @Override
    protected void onActivityOpenedViaThirdParty(Intent intent) {

        String action = intent.getAction();
        String type = intent.getType();

        ArrayList<PhotoObject> photoObjects = new ArrayList<PhotoObject>();
        // Region count starts at 1 for the single-image case and is overwritten by the URI count
        // for multiple images.
        int mNumRegions = 1;
        if (Intent.ACTION_SEND.equals(action) && type != null) { // Single Image
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    PhotoObject po = getPhotoObjectFromUri(imageUri);
                    // An unreadable single image still produces a collage, just with no photo
                    // added, after a five-second snackbar.
                    if (po != null) {
                        photoObjects.add(po);
                    } else {
                        SnackBar.make(CollageEditingActivity.this, 5000, getResources()
                                        .getString(R.string.unable_to_read_selected_photo),
                                getResources().getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SnackBar.hide();
                                    }
                                });
                    }
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // Collects failures so that one snackbar covers every unreadable image instead of one
            // per image.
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
                    // Counts every URI received, including null and unreadable ones, so the layout
                    // may have more cells than photos that loaded.
                    mNumRegions = imageUris.size();
                }
            }
            if (showUnLoadedPhotosIssue) {
                SnackBar.make(CollageEditingActivity.this, 5000, getResources().getString(R.string
                                .unable_to_read_few_photos),
                        getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SnackBar.hide();
                            }
                        });
            }
        } else {
            onActivityCreatedForFirstTime();
            return;
        }
        if (mNumRegions == 0) {
            mNumRegions = 1;
        }
        // Clamped to 1..9; for example, 12 shared images give 9 regions, and an empty list gives
        // 1.
        if (mNumRegions > 9) {
            mNumRegions = 9;
        } else if (mNumRegions <= 0) {
            mNumRegions = 1;
        }
        int[] layoutIDs = CollageList.getLayoutIDsForPhotos(mNumRegions);
        int assignedLayoutID;
        // A -1 in the first slot means there is no preferred layout for this count, so the second
        // entry is used.
        if (layoutIDs[0] == -1) {
            assignedLayoutID = layoutIDs[1];
        } else {
            assignedLayoutID = layoutIDs[0];
        }
        CollageObject collageObject = new CollageObject(assignedLayoutID);

        for (PhotoObject po : photoObjects) {
            collageObject.addPhotoObject(po);
        }
        int len = collageObject.mPhotoObjects.size();
        // Numbers photos 0..n-1 in insertion order so that each maps to a collage cell.
        for (int i = 0; i < len; i++) {
            PhotoObject po = collageObject.mPhotoObjects.get(i);
            po.positionInCollage = i;
        }
        // The working collage is rebuilt from the temporary object's bundle, then views are
        // created before the manager receives the collage and its null-state creation call.
        mCollageObject = new CollageObject(collageObject.getBundle());
        createCollageImageViews();
        mManager.setCollageObject(mCollageObject);
        mManager.onActivityCreated(null);
        // Marks the collage as edited, because it now holds shared photos rather than a blank
        // layout.
        isPhotoEdited = true;
    }

    @Override
    public void onActivityCreatedForFirstTime() {
        // Super runs first; afterwards the disk-cache file for each photo in the current collage,
        // if any, is deleted so a fresh start does not reuse earlier cached images.
        super.onActivityCreatedForFirstTime();
        if (mCollageObject != null) {
            for (CollageObject.CollagePhotoObject collagePhotoObject : mCollageObject.mCollagePhotoObjects) {
                TorroBexExternalStorage.deleteFileWithName(getApplicationContext(),
                        collagePhotoObject.getDiskCacheKey());
            }
        }
    }

    @Override
    public void onActivityRecreated(Bundle savedInstanceState) {
        super.onActivityRecreated(savedInstanceState);
        // Defaults to -1 when no pending position was saved.
        LAST_PHOTO_RESET_SELECTION_POSITION = savedInstanceState.getInt(KEY_LAST_PHOTO_RESET_POS, -1);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending gallery target across recreation, since the gallery result may arrive
        // after the activity is rebuilt.
        outState.putInt(KEY_LAST_PHOTO_RESET_POS, LAST_PHOTO_RESET_SELECTION_POSITION);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == PHOTO_CHOOSE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Any exception while reading the result, such as a null data Intent, ends
                // handling quietly without changing the collage.
                PhotoObject photoObject = null;
                int mPositionInCollage = 0;
                try {
                    photoObject = data.getParcelableExtra("photoobject");
                    // Falls back to cell 0 if the picker omits the position extra.
                    mPositionInCollage = data.getIntExtra("positionInCollage", 0);
                    if (mManager != null) {
                        mManager.resetPhotoObjectAtPosition(photoObject, mPositionInCollage);
                    }
                } catch (Exception e) {
                    return;
                }
            }
        } else if (requestCode == GALLERY_OPENED_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    if (data != null) {
                        final Uri uri = data.getData();
                        if (uri != null) {
                            PhotoObject photoObject = getPhotoObjectFromUri(uri);
                            // The photo is only placed when a cell is pending; the field is reset
                            // to -1 before the reset, so a repeated result cannot reuse the same
                            // cell.
                            if (photoObject != null && LAST_PHOTO_RESET_SELECTION_POSITION >= 0) {
                                int mPositionInCollage = LAST_PHOTO_RESET_SELECTION_POSITION;
                                LAST_PHOTO_RESET_SELECTION_POSITION = -1;
                                if (mManager != null) {
                                    mManager.resetPhotoObjectAtPosition(photoObject, mPositionInCollage);
                                }
                                return;
                            }
                        }
                    }
                    // Reached when there is no data, no Uri, an unreadable Uri or no pending cell,
                    // and shown for three seconds.
                    SnackBar.make(CollageEditingActivity.this, 3000, getResources()
                                    .getString(R.string.unable_to_read_selected_photo),
                            getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SnackBar.hide();
                                }
                            });
                } catch (Exception e) {
                    return;
                }
            }
        } else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
