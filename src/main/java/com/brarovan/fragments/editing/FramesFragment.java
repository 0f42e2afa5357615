/*
 * Shows a strip of frame thumbnails and, when one is tapped, passes its tag to the collage's
 * FrameView as the frame number. The frame view either comes from setFrameView or is looked up
 * from the hosting BaseCollageEditingActivity. A tap also highlights the item, marks the fragment
 * as edited and reports the frame to EventStorage.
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
import com.brarovan.views.ColorHighlightImageView;
import com.brarovan.views.FrameView;
import com.brarovan.views.HorizontalListView;
import com.ixvivio.brarovan.R;

public class FramesFragment extends BaseFragment {
    public final static String TAG = "FramesFragment";
    /**
     * Thumbnails in strip order. The tapped item's tag is what FrameView.setFrame receives.
     */
    private static final int[] resources = new int[]{
            R.drawable.no_frame,
            R.drawable.frameicon1,
            R.drawable.frameicon2,
            R.drawable.frameicon3,
            R.drawable.frameicon4,
            R.drawable.frameicon5,
            R.drawable.frameicon6,
            R.drawable.frameicon7,
            R.drawable.frameicon8,
            R.drawable.frameicon9,
            R.drawable.frameicon10,
            R.drawable.frameicon11,
            R.drawable.frameicon12,
            R.drawable.frameicon13,
            R.drawable.frameicon14,
            R.drawable.frameicon15,
            R.drawable.frameicon16,
            R.drawable.frameicon17,
            R.drawable.frameicon18,
            R.drawable.frameicon19,
            R.drawable.frameicon20,
            R.drawable.frameicon21,
            R.drawable.frameicon22,
            R.drawable.frameicon23
    };

    private FrameView mFrameView;
    private HorizontalListView mHorizontalListView;
    private PhotoBaseAdapter mHorizontalListAdapter;

    public FramesFragment() {
        mICTag = TAG;
    }

    @Override
    public String getTitle() {
        return "FRAMES";
    }


    /**
     * Asks the host again on every call and overwrites mFrameView. If the host is another kind of
     * activity, it returns whatever was stored before, possibly null.
     */
    public FrameView getFrameView() {
        FrameView result;
        Activity activity = getActivity();
        if (activity == null) {
            result = null;
        } else {
            if (activity instanceof BaseCollageEditingActivity) {
                mFrameView = ((BaseCollageEditingActivity) activity).getFrameView();
            }

            result = mFrameView;
        }
        return result;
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
        // The strip is one thumbnail plus padding on both sides tall. If the cast fails, new
        // params of the same size are used.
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
     * When mFrameView is null, getFrameView fills it as a side effect, and the tap is dropped if
     * no frame view turns up. The later steps use the field, not the local variable.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFrameView == null) {
                FrameView frameView = getFrameView();
                if (frameView == null) {
                    return;
                }
            }
            ColorHighlightImageView imageView = ((ColorHighlightImageView) v);
            int tag = imageView.getViewTag();
            mFrameView.setFrame(tag);
            mHorizontalListAdapter.setSelected(v, tag);
            isObjectEdited = true;
            EventStorage.onFrameApplied(tag);
        }
    };

    /**
     * Supplies the frame view directly, so onClick skips the lookup from the host.
     */
    public void setFrameView(FrameView frameView) {
        mFrameView = frameView;
    }
}
