/*
 * Coordinates a collage's ICImageView cells: it tracks one selected cell, applies spacing, radius
 * and highlight settings, switches edit modes, loads each cell's bitmap, and saves or restores
 * per-cell state through a Bundle. setImageViews must be called before setCollageObject,
 * drawImagesOnCollageCanvas or onActivityCreated, because those iterate the list directly. Loads
 * go through QueuedImageLoader for local or external URIs; a cell is locked before loading and
 * unlocked in bitmapAsyncLoadedCallback. When a PhotoFilterManager is given, a background thread
 * instead decodes stored files, applies effects and posts the bitmaps through the shared Handler.
 */
package com.brarovan.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;

import com.brarovan.QueuedImageLoader;
import com.brarovan.TransformationStepFinaliser;
import com.brarovan.objects.CollageObject;
import com.brarovan.photos.PhotoObject;
import com.brarovan.utilities.AsyncExceptionPasser;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.ixvivio.Utils.Util;
import com.ixvivio.storage.TorroBexExternalStorage;

import java.util.ArrayList;

public class CollageEditingManager {
    private static final String TAG = "CollageEditingManager";
    private ArrayList<ICImageView> mImageViews;
    private CollageObject mCollageObject;
    /**
     * This is an index into mImageViews but is assigned from positionInCollage, so each view's
     * positionInCollage must equal its list index. A value of -1 means nothing is selected.
     */
    private int SELECTED_INDEX = -1;
    private TransformationStepFinaliser mTransformationStepFinaliser;
    private Context mContext;
    private Handler mHandler;

    public CollageEditingManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * The first view of a non-empty list becomes selected. A null or empty list leaves
     * SELECTED_INDEX unchanged.
     */
    public void setImageViews(ArrayList<ICImageView> imageViews) {
        mImageViews = imageViews;
        if (mImageViews != null && mImageViews.size() > 0) {
            SELECTED_INDEX = 0;
            mImageViews.get(SELECTED_INDEX).setSelected(true);
        }
    }

    public void drawImagesOnCollageCanvas(Canvas canvas) {
        // Views draw in list order, so later ones paint over earlier ones. A failure in one view
        // is swallowed so the rest still draw.
        for (ICImageView imageView : mImageViews) {
            try {
                imageView.drawOnCollageCanvas(canvas);
            } catch (Exception ignored) {}
        }
    }

    public void setCollageObject(CollageObject collageObject) {
        this.mCollageObject = collageObject;

        CollageObject.CollagePhotoObject collagePhotoObject;

        for (ICImageView iv : mImageViews) {
            // positionInCollage indexes the collage's photo list, so the collage must have an
            // entry for each view's position.
            collagePhotoObject = mCollageObject.mCollagePhotoObjects.get(iv.positionInCollage);
            iv.setCollagePhotoObject(collagePhotoObject);
        }
    }

    /**
     * Enhance mode saves each transformed bitmap and then either shows it or queues the view for
     * region re-decoding. Transform and reorder modes only set the state, and any other value is
     * ignored.
     */
    public void setICImageViewState(int state) {
        if (state == ICImageView.STATE_ENHANCE_MODE) {
            ArrayList<ICImageView> mTasksToRedecodeRegions = new ArrayList<ICImageView>();
            int i = 0;
            for (ICImageView mImageView : mImageViews) {
                i = i + 1;
                boolean isImageRegionDecodingRequired = mImageView.doRequireRegionDecoding();
                Bitmap bitmap = mImageView.getTransformedBitmap();

                // A view with no transformed bitmap skips saving; it only switches state and
                // redraws.
                if (bitmap == null) {
                    mImageView.setState(state);
                    mImageView.postInvalidate();
                    continue;
                }

                // Region decoding is turned off for views with a null or external URI, so those
                // always take the direct path.
                if (mImageView.getImageUriString() == null || Util.isExternalUrl(mImageView.getImageUriString())) {
                    isImageRegionDecodingRequired = false;
                }

                try {
                    // The save happens first. If it throws, the error goes to AsyncExceptionPasser
                    // and this view's state is left unchanged.
                    TorroBexExternalStorage.saveFileInternally(mImageView.getContext(), mImageView.getFileStorageName(), bitmap);

                    if (!isImageRegionDecodingRequired) {
                        mImageView.setState(state);
                        mImageView.setImageBitmap(bitmap);
                    } else {
                        // After saving, the bitmap is recycled and the view is queued for the
                        // finaliser. The state of queued views is not set in this loop.
                        Util.recycleBitmap(bitmap);
                        mImageView.executePreTransformationProcess();
                        mTasksToRedecodeRegions.add(mImageView);
                    }
                } catch (Exception ex) {
                    AsyncExceptionPasser.addException(ex);
                }
            }

            // Run the pre-processing task to decode bitmap region for ImageViews
            // after transformation
            if (mTasksToRedecodeRegions.size() > 0) {
                // All queued views are handed to a single TransformationStepFinaliser task, which
                // is only created when at least one view needs it.
                System.gc();
                mTransformationStepFinaliser = new TransformationStepFinaliser(mTasksToRedecodeRegions);
                mTransformationStepFinaliser.execute((Void) null);
            }
        } else if (state == ICImageView.STATE_TRANSFORM_MODE || state == ICImageView.STATE_REORDER_MODE) {
            for (ICImageView mImageView : mImageViews) {
                mImageView.setState(state);
            }
        }
    }

    public void setSpacing(int spacing) {
        if (mImageViews != null) {
            for (ICImageView iv : mImageViews) {
                iv.setSpacing(spacing);
            }
        }
    }

    public void setRadius(int radius) {
        if (mImageViews != null) {
            for (ICImageView iv : mImageViews) {
                iv.setCornerRadius(radius);
            }
        }
    }

    public void setHighlightStyle(int highlightStyle) {
        if (mImageViews != null) {
            for (ICImageView iv : mImageViews) {
                iv.setHighlightStyle(highlightStyle);
            }
        }
    }

    /**
     * position indexes mImageViews, and positions at or past its size are ignored. A load starts
     * only if the view has a URI, is not yet loaded and is not locked.
     */
    public void resetPhotoObjectAtPosition(PhotoObject photoObject, int position) {
        if (mImageViews == null || position >= mImageViews.size()) {
            return;
        }

        ICImageView mImageView = mImageViews.get(position);
        mImageView.setPhotoObject(photoObject);

        String uriString = mImageView.getImageUriString();

        if (uriString == null || mImageView.isImageLoaded() || mImageView.isLocked()) {
            return;
        }

        // Locking before the load stops a second call from queuing the same view; the load
        // callback clears the lock.
        mImageView.setLocked(true);

        // Each call builds its own single-task loader. External URLs get the loader built with the
        // extra true argument.
        if (Util.isExternalUrl(uriString)) {
            QueuedImageLoader httpLoader = new QueuedImageLoader(bitmapAsyncLoadedCallback, mHandler, true);
            httpLoader.addTask(mImageView);
            httpLoader.execute();
        } else {
            QueuedImageLoader diskCacheLoader = new QueuedImageLoader(bitmapAsyncLoadedCallback, mHandler);
            diskCacheLoader.addTask(mImageView);
            diskCacheLoader.execute();
        }
    }

    /**
     * With a filterManager, every eligible view goes to the background decode-and-filter thread.
     * Without one, views are split between the local and external loaders by URI.
     */
    public void onActivityCreated(final PhotoFilterManager filterManager) {
        final ArrayList<ICImageView> diskCacheLoader = new ArrayList<ICImageView>();
        QueuedImageLoader localLoader = new QueuedImageLoader(bitmapAsyncLoadedCallback, mHandler);
        QueuedImageLoader httpLoader = new QueuedImageLoader(bitmapAsyncLoadedCallback, mHandler, true);
        String uriString;

        for (ICImageView iv : mImageViews) {
            if (iv.isLocked()) {
                continue;
            }

            uriString = iv.getImageUriString();

            if (uriString == null || iv.isImageLoaded() || iv.isLocked()) {
                continue;
            }

            if (filterManager != null) {
                diskCacheLoader.add(iv);
                continue;
            }

            iv.setLocked(true);

            if (Util.isExternalUrl(uriString)) {
                httpLoader.addTask(iv);
            } else {
                localLoader.addTask(iv);
            }
        }

        localLoader.execute();
        httpLoader.execute();

        if (filterManager != null && diskCacheLoader.size() > 0) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final ICImageView iv : diskCacheLoader) {
                        iv.setLocked(true);
                        try {
                            // The bitmap is decoded from the view's stored file, and the view's
                            // effect is applied on this worker thread before posting.
                            final Bitmap bitmap = TorroBexExternalStorage.decodeFileToBitmap(mContext, iv.getFileStorageName(), null);

                            filterManager.setEffect(bitmap, iv.effect);

                            // The view update goes through mHandler rather than being made from
                            // this worker thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv.setImageBitmap(bitmap);
                                }
                            });
                        } catch (Exception ex) {
                            AsyncExceptionPasser.addException(ex);
                        } catch (OutOfMemoryError ex) {
                            AsyncExceptionPasser.addException(new Exception(ex));
                        }
                        // Reached after exceptions and OutOfMemoryError too, since both are
                        // caught and reported; a failed view is left unlocked and keeps its old
                        // image.
                        iv.setLocked(false);
                    }
                }
            });
            t.start();
        }
    }

    /**
     * For example, if SELECTED_INDEX is 0 and view 2 is chosen, view 0 is deselected and the index
     * becomes 2. Choosing the current view just marks it selected again.
     */
    public void setSelectedImageView(ICImageView imageView) {
        if (SELECTED_INDEX != imageView.positionInCollage) {
            if (SELECTED_INDEX != -1) {
                mImageViews.get(SELECTED_INDEX).setSelected(false);
            }

            SELECTED_INDEX = imageView.positionInCollage;
            imageView.setSelected(true);
        } else {
            imageView.setSelected(true);
        }
    }

    public ICImageView getSelectedImageView() {
        // Returns null when nothing is selected, or when the stored index is past the current list
        // size.
        return (SELECTED_INDEX != -1 && SELECTED_INDEX < mImageViews.size()) ? mImageViews.get(SELECTED_INDEX)
                : null;
    }

    public void onSaveInstanceState(Bundle outState) {
        String bundle_key;
        ICImageView icImageView;

        if (mImageViews != null) {
            for (int i = 0; i < mImageViews.size(); i++) {
                icImageView = mImageViews.get(i);
                // Keys are image-bundle-0, image-bundle-1 and so on. Restore reads the same keys
                // by index, so the views must be in the same order on both sides.
                bundle_key = "image-bundle-" + i;
                Bundle bundle = icImageView.getSavedStateBundle();

                outState.putBundle(bundle_key, bundle);
            }
        }
    }

    public void onRestoreInstanceState(Bundle savedState) {
        String bundle_key;
        ICImageView icImageView;

        if (mImageViews != null) {
            for (int i = 0; i < mImageViews.size(); i++) {
                icImageView = mImageViews.get(i);
                bundle_key = "image-bundle-" + i;
                Bundle bundle = savedState.getBundle(bundle_key);

                // Views with no saved bundle keep their current state.
                if (bundle != null) {
                    icImageView.setStateFromBundle(bundle);
                }
            }
        }
    }


    /**
     * The lock is always cleared. The bitmap is only set when it is non-null, so a failed load
     * keeps the old image and the view can be loaded again.
     */
    public QueuedImageLoader.BitmapAsyncLoadedCallback bitmapAsyncLoadedCallback = new QueuedImageLoader.BitmapAsyncLoadedCallback() {
        @Override
        public void onPhotoLoaded(Bitmap result, ICImageView imageView) {
            if(imageView != null) {
                imageView.setLocked(false);

                if (result != null) {
                    imageView.setImageBitmap(result);
                }
            }
        }
    };
}
