/*
 * Handles the transformation toolbar of the collage editor. Zoom in, zoom out and rotate act on
 * the image view currently selected in the CollageEditingManager, reorder toggles a mode for
 * rearranging images, and layouts opens the activity's layouts overlay. setCollageEditingManager
 * must be called before any button has an effect, since every click is ignored while the manager
 * is null. Every button other than reorder leaves reorder mode first.
 */
package com.brarovan.fragments.editing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarovan.activities.base.CollageEditingActivity;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.managers.CollageEditingManager;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.maincollageimageview.ReorderHandlerLayout;
import com.ixvivio.brarovan.R;

public class TransformationFragment extends BaseFragment {

    public static final String TAG = "TransformationFragment";
    /**
     * Root view kept from onViewCreated. The reorder methods use it to mark the button and its
     * label as selected, so they need the view to exist.
     */
    private View mView;

    public TransformationFragment() {
        mICTag = TAG;
    }

    private CollageEditingManager mCollageEditingManager;

    @Override
    public String getTitle() {
        return "Transformation";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transformation, null);
    }

    /**
     * Changed only by onEnableReorderMode and onDisableReorderMode.
     */
    private boolean mReorderModeEnabled = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        int[] ids = {R.id.zoomin, R.id.zoomout, R.id.rotate, R.id.reorder, R.id.layouts};

        for (int id : ids) {
            view.findViewById(id).setOnClickListener(onClickListener);
        }
    }

    public void setCollageEditingManager(CollageEditingManager collageEditingManager) {
        mCollageEditingManager = collageEditingManager;
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mCollageEditingManager != null) {

                if (v.getId() == R.id.reorder) {

                    if (mReorderModeEnabled) {
                        onDisableReorderMode();
                    } else {
                        onEnableReorderMode();
                    }
                } else {

                    // The layouts button also runs the code below. It leaves reorder mode but
                    // matches no case in the switch, so no image is transformed.
                    if (v.getId() == R.id.layouts) {
                        //open Layouts OverLay
                        ((CollageEditingActivity) getActivity()).onShowLayoutsView();
                    }

                    if (mReorderModeEnabled) {
                        onDisableReorderMode();
                    }

                    // With no selected image, zoom and rotate do nothing.
                    ICImageView selectedICImageView = mCollageEditingManager.getSelectedImageView();

                    if (selectedICImageView != null) {

                        switch (v.getId()) {
                            case R.id.zoomin:
                                selectedICImageView.zoom_in();
                                break;
                            case R.id.zoomout:
                                selectedICImageView.zoom_out();
                                break;
                            case R.id.rotate:
                                selectedICImageView.rotate();
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Sets the image views' state through the manager, highlights the reorder button and label
     * through their selected state, and turns on touch handling in the ReorderHandlerLayout image
     * container. onDisableReorderMode reverses all three steps.
     */
    public synchronized void onEnableReorderMode() {

        if (mCollageEditingManager != null) {
            mReorderModeEnabled = true;

            // image view state: reorder enabled
            mCollageEditingManager.setICImageViewState(ICImageView.STATE_REORDER_MODE);
            mView.findViewById(R.id.reorder).setSelected(true);
            mView.findViewById(R.id.reorder_label).setSelected(true);

            ((ReorderHandlerLayout) getActivity().findViewById(R.id.image_container)).setHandleTouch(true);
        }
    }

    public synchronized void onDisableReorderMode() {

        if (mCollageEditingManager != null) {
            mReorderModeEnabled = false;

            // image view state: reorder disabled
            mCollageEditingManager.setICImageViewState(ICImageView.STATE_TRANSFORM_MODE);
            mView.findViewById(R.id.reorder).setSelected(false);
            mView.findViewById(R.id.reorder_label).setSelected(false);

            ((ReorderHandlerLayout) getActivity().findViewById(R.id.image_container)).setHandleTouch(false);
        }
    }
}
