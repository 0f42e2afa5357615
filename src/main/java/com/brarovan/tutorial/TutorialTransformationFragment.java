/*
 * Runs the transformation step of a tutorial. Five toolbar buttons (zoom in, zoom out, rotate,
 * reorder, layouts) share one click listener, which does nothing until setCollageEditingManager
 * supplies a manager. Zoom and rotate act on the manager's selected image view. Reorder toggles a
 * mode that changes the manager's image-view state and lets the activity's image container take
 * touches. Layouts asks the host activity to show its layouts view. Two overlay hints chain
 * together: pressing layouts closes the layout hint and opens the reorder hint, and the reorder
 * hint ends after reorder is pressed twice. The host must be a TutorialActivity, since each
 * activity call casts to it.
 */
package com.brarovan.tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovan.fragments.BaseFragment;
import com.brarovan.views.customfontviews.BraroVanIconTextView;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.maincollageimageview.ReorderHandlerLayout;
import com.ixvivio.brarovan.R;

public class TutorialTransformationFragment extends BaseFragment{

    public static final String TAG = "TTransform";

    /**
     * Sets the tag field inherited from BaseFragment and starts outside reorder mode.
     */
    public TutorialTransformationFragment()
    {
        super();
        mICTag = TAG;
        mReorderModeEnabled = false;
    }
    private TutorialCollageEditingManager mCollageEditingManager;
    private View mView;
    @Override
    public String getTitle() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial_transformation, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so the tutorial and colour methods can reach the buttons and overlays later; they
        // do nothing while it is null.
        mView = view;
        int id_listing[] = {
                R.id.zoomin, R.id.zoomout, R.id.rotate,
                R.id.reorder, R.id.layouts
        };
        // Each id must exist in the inflated layout, or findViewById returns null and the call
        // throws.
        for (int id : id_listing)
        {
            view.findViewById(id).setOnClickListener(onClickListener);
        }

    }

    /**
     * True only while the matching overlay is shown; set by onShowLayoutTutorial and
     * onShowReorderTutorial, cleared by the click handler when it hides the overlay.
     */
    private boolean mShowingLayoutTutorial = false;
    private boolean mShowingReorderTutorial = false;
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a manager every click, including reorder and layouts, is ignored.
            if (mCollageEditingManager != null)
            {
                if (v.getId() == R.id.reorder)
                {

                    // Second reorder press during the tutorial: leaving reorder mode also hides
                    // the reorder hint and tells the activity this step is over.
                    if (mReorderModeEnabled)
                    {
                        onDisableReorderMode();
                        if(mShowingReorderTutorial && mView != null)
                        {
                            mView.findViewById(R.id.tutorial_reorder).setVisibility(View.GONE);
                            mShowingReorderTutorial = false;
                            ((TutorialActivity)getActivity()).onReorderTutorialModeEnded();
                        }
                    }
                    else
                    {
                        // First reorder press during the tutorial relabels the hint and asks the
                        // activity for the arrow hint before entering reorder mode.
                        if (mShowingReorderTutorial)
                        {
                            // replace text
                            if(mView != null)
                            {
                                ((TextView)mView.findViewById(R.id.tap_label)).setText("Tap Again");
                            }
                            ((TutorialActivity)getActivity()).onShowArrowHintForChangingPhoto();
                        }
                        onEnableReorderMode();
                    }
                }
                else
                    {
                    // Pressing layouts while the layout hint is up moves the tutorial on to the
                    // reorder hint.
                    if (v.getId() == R.id.layouts)
                    {
                        ((TutorialActivity)getActivity()).onShowLayoutsView();
                        if (mShowingLayoutTutorial && mView != null)
                        {
                            mView.findViewById(R.id.tutorial_layout_change).setVisibility(View.GONE);
                            mShowingLayoutTutorial = false;
                            onShowReorderTutorial();
                        }
                    }
                    // Any button other than reorder leaves reorder mode first, so zoom and rotate
                    // run in transform mode.
                    if(mReorderModeEnabled){
                        onDisableReorderMode();
                    }
                    // Layouts matches no case below, and with no selected image view no transform
                    // runs.
                    ICImageView imageView = mCollageEditingManager.getSelectedImageView();
                    if(imageView != null)
                    {
                        switch (v.getId()){
                            case R.id.zoomin:{
                                imageView.zoom_in();
                                break;
                            }
                            case R.id.zoomout:{
                                imageView.zoom_out();
                                break;
                            }
                            case R.id.rotate:{
                                imageView.rotate();
                                break;
                            }
                        }
                    }
                }
            }
        }

    };

    public void onShowSelectColor()
    {
        if (mView != null)
        {
            int id_listing[] = {
                    R.id.zoomin, R.id.zoomout, R.id.rotate, R.id.reorder, R.id.layouts
            };

            for(int id : id_listing)
            {
                // Every view in this list must be an BraroVanIconTextView, or the cast throws.
                ((BraroVanIconTextView)mView.findViewById(id)).setTextColor(0xfff57c00);
            }
        }
    }

    public void onRemoveSelectColor()
    {
        if (mView != null)
        {
            int id_listing[] = {
                    R.id.zoomin, R.id.zoomout, R.id.rotate, R.id.reorder, R.id.layouts
            };

            for(int id : id_listing)
            {
                ((BraroVanIconTextView)mView.findViewById(id)).setTextColor(0xffffffff);
            }
        }
    }

    /**
     * Shows the layout hint and sets the flag so the next layouts press closes it; ignored before
     * the view exists.
     */
    public void onShowLayoutTutorial()
    {
        if (mView != null)
        {
            mShowingLayoutTutorial = true;
            mView.findViewById(R.id.tutorial_layout_change).setVisibility(View.VISIBLE);
        }
    }

    public void onShowReorderTutorial()
    {
        if (mView != null)
        {
            mShowingReorderTutorial = true;
            mView.findViewById(R.id.tutorial_reorder).setVisibility(View.VISIBLE);
        }
    }

    private boolean mReorderModeEnabled;
    public void setCollageEditingManager(TutorialCollageEditingManager collageEditingManager)
    {
        mCollageEditingManager = collageEditingManager;
    }
    /**
     * Both mode methods read mView without a check, so the view must already exist, and the
     * activity's layout must hold a ReorderHandlerLayout with id image_container, or the cast or
     * call throws.
     */
    public synchronized void onEnableReorderMode(){
        if (mCollageEditingManager != null){
            mReorderModeEnabled = true;

            // Puts the manager's image views in reorder state, marks the reorder button and its
            // label selected, then hands touches to the container.
            mCollageEditingManager.setICImageViewState(ICImageView.STATE_REORDER_MODE);
            mView.findViewById(R.id.reorder).setSelected(true);
            mView.findViewById(R.id.reorder_label).setSelected(true);
            ((ReorderHandlerLayout)(getActivity().findViewById(R.id.image_container))).setHandleTouch(true);
        }
    }
    /**
     * Mirrors onEnableReorderMode: transform state, buttons unselected, container stops handling
     * touches.
     */
    public synchronized void onDisableReorderMode(){
        if (mCollageEditingManager != null){
            mReorderModeEnabled = false;
            mCollageEditingManager.setICImageViewState(ICImageView.STATE_TRANSFORM_MODE);

            mView.findViewById(R.id.reorder).setSelected(false);
            mView.findViewById(R.id.reorder_label).setSelected(false);
            ((ReorderHandlerLayout)(getActivity().findViewById(R.id.image_container))).setHandleTouch(false);
        }
    }
}
