/*
 * Lets the user tune the collage margin and corner radius with one shared seekbar, with two
 * tappable tabs choosing which property it edits. Each property keeps its own 0 to 100 progress
 * value, which is saved across recreation and mapped linearly onto a pixel range read from
 * dimension resources in onCreateView. Each seekbar change converts the active property's progress
 * to pixels and pushes it to the CollageEditingManager, so setCollageEditingManager must be called
 * before the user drags. A tab tap recolors the tab labels and loads the other property's stored
 * progress into the seekbar.
 */
package com.brarovan.fragments.editing;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovan.fragments.BaseFragment;
import com.brarovan.managers.CollageEditingManager;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.editorhandlingviews.ICSeekbar;
import com.ixvivio.brarovan.R;

public class AdjustmentsFragment extends BaseFragment {
    public final static String TAG = "AdjustmentsFragment";
    private CollageEditingManager mCollageEditingManager;
    /**
     * The value -1 marks margin progress as not yet known, so onCreateView derives it from the
     * default spacing. Radius progress has no such marker and starts at 0.
     */
    private int seekbarMarginProgressValue = -1;
    private int seekbarRadiusProgressValue = 0;
    private float minimumMarginValue;
    private float maximumMarginValue;

    /**
     * Tab whose property the seekbar currently edits. Seekbar changes and tab taps compare it
     * against R.id.margin and R.id.radius.
     */
    private int selected_id = R.id.margin;
    private float minimumRadiusValue;
    private float maximumRadiusValue;

    public AdjustmentsFragment() {
        mICTag = TAG;
    }

    public void setCollageEditingManager(CollageEditingManager collageEditingManager) {
        mCollageEditingManager = collageEditingManager;
    }

    @Override
    public String getTitle() {
        return "ADJUST";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment takes back the progress of both properties.
        if (savedInstanceState != null) {
            // Default -1 keeps the "not yet known" marker when the key is absent, so the margin
            // still falls back to the default spacing. A missing radius key reads as 0.
            seekbarMarginProgressValue = savedInstanceState.getInt("margin-progress", -1);
            seekbarRadiusProgressValue = savedInstanceState.getInt("radius-progress");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("margin-progress", seekbarMarginProgressValue);
        outState.putInt("radius-progress", seekbarRadiusProgressValue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Resources res = getResources();
        minimumMarginValue = 0;
        // Both maximums are read in pixels each time the view is built, because getDimension
        // scales the resource by the screen density. Both minimums are fixed at 0.
        maximumMarginValue = res.getDimension(R.dimen.maximum_margin_value);
        minimumRadiusValue = 0;
        maximumRadiusValue = res.getDimension(R.dimen.maximum_radius_value);
        // Initial margin progress is the default spacing as a percentage of the range, truncated
        // by the int cast. For example, spacing 8 with a 40 px maximum gives 20. Radius progress
        // starts at 0. A later view keeps the progress the user left.
        if (seekbarMarginProgressValue < 0) {
            seekbarMarginProgressValue = (int)
                    (100 * ICImageView.DEFAULT_SPACING / (maximumMarginValue - minimumMarginValue));
        }
        // A new view shows the margin tab selected, so the seekbar edits the margin.
        selected_id = R.id.margin;
        return inflater.inflate(R.layout.fragment_adjustment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.margin).setOnClickListener(onClickListener);
        view.findViewById(R.id.radius).setOnClickListener(onClickListener);
        ICSeekbar seekbar = (ICSeekbar) view.findViewById(R.id.adjustment_seekbar);
        seekbar.setOnSeekbarChangedListener(onSeekbarChangedListener);
        // The seekbar starts on margin progress, which matches the margin tab that onCreateView
        // selects.
        seekbar.setProgress(seekbarMarginProgressValue);

    }

    /**
     * Routes each progress change to the property named by selected_id and stores it as that
     * property's progress. The int cast truncates: progress 33 over a 0 to 40 px range gives 13.2,
     * which is sent as 13. isObjectEdited is set even if neither tab matches.
     */
    private ICSeekbar.OnSeekbarChangedListener onSeekbarChangedListener = new ICSeekbar.OnSeekbarChangedListener() {
        @Override
        public void onSeekbarChanged(int progress_value) {
            if (selected_id == R.id.margin) {
                seekbarMarginProgressValue = progress_value;
                mCollageEditingManager.setSpacing((int) marginFromProgressValue(seekbarMarginProgressValue));
            } else if (selected_id == R.id.radius) {
                seekbarRadiusProgressValue = progress_value;
                mCollageEditingManager.setRadius((int) radiusFromProgressValue(seekbarRadiusProgressValue));
            }
            isObjectEdited = true;
        }
    };

    /**
     * Linear map from percent to pixels. With a minimum of 0, a maximum of 40 and progress 50, it
     * returns 20.0. Progress outside 0 to 100 is not clamped here.
     */
    private float marginFromProgressValue(int progress) {
        return minimumMarginValue + (((maximumMarginValue - minimumMarginValue) * progress) / 100.0f);
    }

    /**
     * Same mapping for the radius. With a maximum of 24 and progress 25, it returns 6.0.
     */
    private float radiusFromProgressValue(int progress) {
        return minimumRadiusValue + (((maximumRadiusValue - minimumRadiusValue) * progress) / 100.0f);
    }

    /**
     * Tapping the tab that is already selected returns at once, so the seekbar keeps its position.
     * Otherwise the handler switches selected_id, recolors the labels and loads the stored
     * progress of the newly selected property. Views are found through the activity, so nothing
     * happens while the fragment is detached.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity != null) {
                int progressValue = 0;
                switch (v.getId()) {
                    case R.id.margin:
                        if (selected_id != R.id.margin) {
                            progressValue = seekbarMarginProgressValue;
                            selected_id = R.id.margin;
                            // The tapped tab and its label take the highlight color and the other
                            // pair turns opaque white. If any of the four lookups or casts throws,
                            // the handler returns without moving the seekbar, but selected_id has
                            // already changed.
                            try {
                                ((TextView) activity.findViewById(R.id.margin)).setTextColor(0xfff57c00);
                                ((TextView) activity.findViewById(R.id.margin_label)).setTextColor(0xfff57c00);
                                ((TextView) activity.findViewById(R.id.radius)).setTextColor(0xffffffff);
                                ((TextView) activity.findViewById(R.id.radius_label)).setTextColor(0xffffffff);
                            } catch (Exception e) {
                                return;
                            }
                        } else {
                            return;
                        }
                        break;
                    case R.id.radius:
                        if (selected_id != R.id.radius) {
                            progressValue = seekbarRadiusProgressValue;
                            selected_id = R.id.radius;
                            try {
                                ((TextView) activity.findViewById(R.id.radius)).setTextColor(0xfff57c00);
                                ((TextView) activity.findViewById(R.id.radius_label)).setTextColor(0xfff57c00);
                                ((TextView) activity.findViewById(R.id.margin)).setTextColor(0xffffffff);
                                ((TextView) activity.findViewById(R.id.margin_label)).setTextColor(0xffffffff);
                            } catch (Exception e) {
                                return;
                            }
                        } else {
                            return;
                        }
                        break;
                }
                // Reached only after a real tab switch, because both no-change branches return
                // earlier.
                ICSeekbar seekbar = (ICSeekbar) activity.findViewById(R.id.adjustment_seekbar);
                seekbar.setProgress(progressValue);
            }
        }
    };


}
