/*
 * Shows a strip of filter thumbnails and applies the tapped filter to the photo currently selected
 * in the collage. Each thumbnail's tag is used directly as an index into PhotoEffects.values().
 * The PhotoFilterManager is supplied through setFilterManager, while the CollageEditingManager is
 * fetched from the host activity on the first tap and then kept. When another photo becomes
 * selected, onImageViewSelected moves the strip's highlight to that photo's effect.
 */
package com.brarovan.fragments.editing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brarovan.EventStorage;
import com.brarovan.activities.base.BaseCollageEditingActivity;
import com.brarovan.adapters.PhotoBaseAdapter;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.managers.CollageEditingManager;
import com.brarovan.managers.PhotoFilterManager;
import com.brarovan.utilities.Utils;
import com.brarovan.views.ColorHighlightImageView;
import com.brarovan.views.HorizontalListView;
import com.brarovan.views.SnackBar;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.ixvivio.brarovan.R;
import com.ixvivio.photoeditor.PhotoEffects;

public class FiltersFragment extends BaseFragment {
    public final static String TAG = "FiltersFragment";
    /**
     * Must stay in the same order as the PhotoEffects constants. A tapped tag indexes
     * photoEffects, and onImageViewSelected compares tags with effect ordinals.
     */
    public static final int[] resources = {R.drawable.normal,
                                           R.drawable.somber,
                                           R.drawable.silva,
                                           R.drawable.poister,
                                           R.drawable.nocturn,
                                           R.drawable.alajuela,
                                           R.drawable.lavender,
                                           R.drawable.xzire,
                                           R.drawable.moonlight,
                                           R.drawable.bosch,
                                           R.drawable.chromize,
                                           R.drawable.euphoria,
                                           R.drawable.bonzana,
                                           R.drawable.amber,
                                           R.drawable.malber,
                                           R.drawable.blizz};
    /**
     * values() returns a new array on each call, so it is read once and kept here.
     */
    private static final PhotoEffects[] photoEffects = PhotoEffects.values();


    private PhotoFilterManager mFilterManager;

    private HorizontalListView mHorizontalListView;
    private PhotoBaseAdapter mHorizontalListAdapter;
    private CollageEditingManager mCollageEditingManager;

    public FiltersFragment() {
        mICTag = TAG;
    }

    public void setFilterManager(PhotoFilterManager filterManager) {
        mFilterManager = filterManager;
    }

    @Override
    public String getTitle() {
        return "FILTERS";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filtersfragment, null);
        mHorizontalListView = (HorizontalListView) view.findViewById(R.id.list);
        // The adapter outlives the view, so a recreated view reuses the existing adapter.
        if (mHorizontalListAdapter == null) {
            mHorizontalListAdapter = new PhotoBaseAdapter(container.getContext());
            mHorizontalListAdapter.setResourcesArray(resources);
        }
        mHorizontalListView.setAdapter(mHorizontalListAdapter);
        mHorizontalListView.setOnItemClickListener(onItemClickListener);
        int imageSize = mHorizontalListAdapter.mSize;
        int padding = mHorizontalListAdapter.mPadding;
        // The strip is one thumbnail plus padding on both sides tall. If the existing params are
        // not RelativeLayout params, new params of the same size replace them.
        try {
            RelativeLayout.LayoutParams adapterParams = (RelativeLayout.LayoutParams) mHorizontalListView.getLayoutParams();
            adapterParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            adapterParams.height = imageSize + 2 * padding;
            mHorizontalListView.setLayoutParams(adapterParams);
        } catch (Exception e) {
            RelativeLayout.LayoutParams adapterParams;
            adapterParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, imageSize + 2 * padding);
            mHorizontalListView.setLayoutParams(adapterParams);
        }
        return view;
    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onClickListener.onClick(view);
        }
    };

    /**
     * Does nothing while the fragment is detached or before setFilterManager has been called. If
     * no photo is selected, it shows a 3-second SnackBar prompt and changes nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity != null) {
                if (mFilterManager != null) {

                    // If the host returns no manager, a message is copied to the clipboard and the
                    // tap is dropped. The next tap looks the manager up again.
                    if (mCollageEditingManager == null) {
                        mCollageEditingManager = ((BaseCollageEditingActivity) activity).getManager();
                        if (mCollageEditingManager == null) {
                            Utils.pasteStringToClipboard(getActivity(), "Cannot Apply Filter. CollageEditingManager is null");
                            return;
                        }
                    }
                    ColorHighlightImageView imageView = ((ColorHighlightImageView) v);
                    int tag = imageView.getViewTag();
                    ICImageView selected = mCollageEditingManager.getSelectedImageView();
                    if (selected != null) {
                        // The tag selects the enum constant, which is stored on the image view
                        // before the filter manager applies it using the application context.
                        selected.effect = photoEffects[tag];
                        mFilterManager.setEffect(activity.getApplicationContext(), selected);
                        if (mHorizontalListAdapter != null) {
                            mHorizontalListAdapter.setSelected(imageView, tag);
                        }
                        isObjectEdited = true;
                        // Reports the effect's name and the photo's position in the collage.
                        EventStorage.onFilterApplied(selected.effect.name(), selected.positionInCollage);
                    } else {
                        SnackBar.make(activity, 3000L, "Tap A Photo To Apply Photo Filter.", "Ok",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SnackBar.hide();
                                    }
                                });
                    }

                }
            }
        }
    };

    @Override
    public void onImageViewSelected(ICImageView selectedImageView) {
        // Any exception here, such as a null effect, leaves the strip's highlight unchanged.
        if (selectedImageView != null) {
            try {
                int effectId = selectedImageView.effect.ordinal();
                if (mHorizontalListAdapter != null && mHorizontalListView != null) {
                    int childCount = mHorizontalListView.getChildCount();
                    // Only attached children are checked. A visible thumbnail whose tag matches
                    // the effect is highlighted and the method returns.
                    for (int i = 0; i < childCount; i++) {
                        View child = mHorizontalListView.getChildAt(i);

                        if (child != null && child instanceof ColorHighlightImageView) {
                            ColorHighlightImageView imageView = (ColorHighlightImageView) child;
                            int tag = imageView.getViewTag();
                            if (tag == effectId) {
                                mHorizontalListAdapter.setSelected(imageView, effectId);
                                return;
                            }
                        }
                    }
                    // the item is not on screen: select it and scroll the list towards it
                    mHorizontalListAdapter.setSelected(effectId);
                    int imageSize = mHorizontalListAdapter.mSize;
                    int padding = mHorizontalListAdapter.mPadding;

                    // The offset spans effectId - 1 slots, each one thumbnail wide plus padding on
                    // both sides. Effect 5 with size 80 and padding 6 gives 4*80 + 2*4*6 = 368.
                    // Effect 0 gives -92.
                    mHorizontalListView.scrollTo(imageSize * (effectId - 1) + 2 * (effectId - 1) * padding);
                }
            } catch (Exception e) {
            }
        }
    }
}
