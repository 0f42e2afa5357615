/*
 * Shows a horizontal strip of filter thumbnails and applies the tapped filter to the selected
 * collage photo. The tapped thumbnail's view tag indexes PhotoEffects.values() to choose the
 * effect. The first filter on a view saves a copy of its bitmap as the original. Every later tap
 * filters from that copy, so filters replace one another instead of stacking. With no view
 * selected, a snackbar hint is shown instead.
 */
package com.brarovan.tutorial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brarovan.adapters.PhotoBaseAdapter;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.views.ColorHighlightImageView;
import com.brarovan.views.HorizontalListView;
import com.brarovan.views.SnackBar;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.ixvivio.brarovan.R;
import com.ixvivio.photoeditor.PhotoEffects;
import com.ixvivio.photoeditor.PhotoFilter;

import java.util.HashMap;

public class TutorialFiltersFragmnet extends BaseFragment {

    public static final String TAG = "TFilters";

    private PhotoFilter mPhotoFilter;
    private TutorialCollageEditingManager mCollageEditingManager;

    public void setCollageEditingManager(TutorialCollageEditingManager collageEditingManager) {
        mCollageEditingManager = collageEditingManager;
    }

    public TutorialFiltersFragmnet() {
        mICTag = TAG;
    }

    @Override
    public String getTitle() {
        return TAG;
    }

    /**
     * Ten thumbnail drawables, listed in strip order.
     */
    public static final int[] resources = {R.drawable.normal, R.drawable.somber, R.drawable.silva,
            R.drawable.poister, R.drawable.nocturn, R.drawable.alajuela,
            R.drawable.lavender, R.drawable.xzire, R.drawable.moonlight, R.drawable.bosch};
    private PhotoBaseAdapter mHorizontalListAdapter;
    private HorizontalListView mHorizontalListView;
    /**
     * Read once per class, and the effect's position in this array is what a thumbnail tag
     * selects.
     */
    private static final PhotoEffects[] photoEffects = PhotoEffects.values();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filtersfragment, null);
        mHorizontalListView = (HorizontalListView) view.findViewById(R.id.list);
        // The adapter is created once per fragment instance and reused when the view is recreated.
        if (mHorizontalListAdapter == null) {
            mHorizontalListAdapter = new PhotoBaseAdapter(container.getContext());
            mHorizontalListAdapter.setResourcesArray(resources);
        }
        mHorizontalListView.setAdapter(mHorizontalListAdapter);
        mHorizontalListView.setOnItemClickListener(onItemClickListener);

        // The strip's height is the thumbnail size plus padding above and below, so a size of 80
        // and a padding of 8 give 96.
        int size = mHorizontalListAdapter.mSize;
        int padding = mHorizontalListAdapter.mPadding;

        // If the inflated params are not RelativeLayout params, new ones of the same size replace
        // them.
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHorizontalListView.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = padding * 2 + size;
            mHorizontalListView.setLayoutParams(layoutParams);

        } catch (Exception e) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, padding * 2 + size);
            mHorizontalListView.setLayoutParams(layoutParams);
        }
        return view;
    }

    /**
     * Keyed by view, each entry keeps that view's first-seen unfiltered bitmap and a pixel buffer
     * that is reused.
     */
    private HashMap<ICImageView, BitmapPixelsMap> mOriginalBitmapHashMap = new HashMap<>();

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // An item click goes to the same handler, which gets the thumbnail view.
            onClickListener.onClick(view);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // The filter is built on the first tap, using the activity's assets.
            if (mPhotoFilter == null) {
                mPhotoFilter = new PhotoFilter(activity.getAssets());
            }

            // Every strip item is assumed to be a ColorHighlightImageView whose tag is an effect
            // index.
            ColorHighlightImageView view = (ColorHighlightImageView) v;
            int position = view.getViewTag();

            final TutorialImageView tutorialImageView = mCollageEditingManager.getSelectedImageView();
            if (tutorialImageView != null) {
                tutorialImageView.effect = photoEffects[position];
                if (mHorizontalListAdapter != null) {
                    mHorizontalListAdapter.setSelected(view, position);
                }
                isObjectEdited = true;
                BitmapPixelsMap mPixelMap = mOriginalBitmapHashMap.get(tutorialImageView);
                Bitmap currentBitmap = tutorialImageView.getPhotoBitmap();
                if (currentBitmap != null) {

                    Canvas canvas = new Canvas(currentBitmap);

                    // The buffer holds width × height ints, so 400×300 needs 120000.
                    int width = currentBitmap.getWidth();
                    int height = currentBitmap.getHeight();

                    // On a view's first filter, the current bitmap is copied and kept as its
                    // original.
                    if (mPixelMap == null) {
                        Bitmap originalBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                        mPixelMap = new BitmapPixelsMap();
                        mPixelMap.bitmap = originalBitmap;
                        mPixelMap.pixels = new int[width * height];
                        mOriginalBitmapHashMap.put(tutorialImageView, mPixelMap);
                        mPixelMap.bitmap.getPixels(mPixelMap.pixels, 0, width, 0, 0, width, height);
                    } else {
                        // Later taps reload the buffer from the saved original, so the new effect
                        // starts from unfiltered pixels.
                        mPixelMap.bitmap.getPixels(mPixelMap.pixels, 0, width, 0, 0, width, height);
                        canvas.drawBitmap(mPixelMap.bitmap, 0, 0, null);
                    }
                    // The same array is both input and output, so the buffer holds the filtered
                    // pixels that are then written into the displayed bitmap.
                    mPhotoFilter.setFilter(mPixelMap.pixels, mPixelMap.pixels, width, height, tutorialImageView.effect);
                    currentBitmap.setPixels(mPixelMap.pixels, 0, width, 0, 0, width, height);

                    final Bitmap toSetBitmap = currentBitmap;

                    // The bitmap is set on the view's next animation frame.
                    ViewCompat.postOnAnimation(tutorialImageView, new Runnable() {
                        @Override
                        public void run() {
                            tutorialImageView.setImageBitmap(toSetBitmap);
                        }
                    });
                }
            } else {
                // The hint stays for 3000 ms, and its Ok action hides it.
                SnackBar.make(activity, 3000L, "Tap A Photo To Apply Photo Filter.", "Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SnackBar.hide();
                    }
                });
            }
        }
    };

    /**
     * Pairs a view's original bitmap with the int buffer that filters read and write.
     */
    class BitmapPixelsMap {
        Bitmap bitmap;
        int[] pixels;
    }


}
