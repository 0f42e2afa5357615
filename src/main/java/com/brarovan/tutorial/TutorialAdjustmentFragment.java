/*
 * Drives one seekbar that edits either the collage spacing or the corner radius, depending on
 * which of the margin and radius options is selected. Progress is treated as a percentage of the
 * range from 0 up to a dimension maximum, and each change sends the truncated value to the
 * TutorialCollageEditingManager and marks the object edited. Each option remembers its own
 * progress, so switching options recolors the labels and moves the seekbar to the stored value.
 * setCollageEditingManager must be called before the seekbar is first moved.
 */
package com.brarovan.tutorial;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovan.fragments.BaseFragment;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.editorhandlingviews.ICSeekbar;
import com.ixvivio.brarovan.R;

public class TutorialAdjustmentFragment extends BaseFragment {

	public static final String TAG = "TAdjust";

	/**
	 * The value -1 means the progress has not been derived yet. Radius progress starts at 0, which
	 * is the minimum radius.
	 */
	private int seekbarMarginProgressValue = -1;
	private int seekbarRadiusProgressValue = 0;
	private float minimumMarginValue;
	private float maximumMarginValue;
	private float minimumRadiusValue;
	private float maximumRadiusValue;
	/**
	 * Holds the id of the option the seekbar currently edits. It is only ever R.id.margin or
	 * R.id.radius.
	 */
	private int selected_id = R.id.margin;

	private TutorialCollageEditingManager mCollageEditingManager;

	public TutorialAdjustmentFragment() {
		mICTag = TAG;
	}

	@Override
	public String getTitle() {
		return TAG;
	}

	public void setCollageEditingManager(TutorialCollageEditingManager _collageEditingManager) {
		mCollageEditingManager = _collageEditingManager;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Resources res = getResources();

		minimumMarginValue = 0;
		// getDimension returns pixels for the current density, so both maxima scale with the
		// screen.
		maximumMarginValue = res.getDimension(R.dimen.maximum_margin_value);
		minimumRadiusValue = 0;
		maximumRadiusValue = res.getDimension(R.dimen.maximum_radius_value);

		// Converts the default spacing to seekbar progress. With DEFAULT_SPACING 6 and a 30 px
		// maximum this gives 20. The cast truncates any fraction. A later view keeps the
		// progress the user left.
		if (seekbarMarginProgressValue < 0) {
			seekbarMarginProgressValue = (int) (100 * ICImageView.DEFAULT_SPACING / (maximumMarginValue - minimumMarginValue));
		}
		// A new view shows the margin option selected, so the seekbar edits the margin.
		selected_id = R.id.margin;
		return inflater.inflate(R.layout.fragment_adjustment, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.margin).setOnClickListener(onClickListener);
		view.findViewById(R.id.radius).setOnClickListener(onClickListener);

		ICSeekbar seekbar = (ICSeekbar) view.findViewById(R.id.adjustment_seekbar);
		seekbar.setOnSeekbarChangedListener(onSeekbarChangedListener);
		// The seekbar opens on the margin progress, which matches selected_id being reset in
		// onCreateView.
		seekbar.setProgress(seekbarMarginProgressValue);
	}

	private float marginFromProgressValue(final int progressValue) {
		// This is a linear map: progress 50 with a maximum of 30 and a minimum of 0 gives 15.
		return minimumMarginValue + ((maximumMarginValue - minimumMarginValue) * progressValue) / 100;
	}

	private float radiusFromProgressValue(final int progressValue) {
		return minimumRadiusValue + ((maximumRadiusValue - minimumRadiusValue) * progressValue) / 100;
	}

	private ICSeekbar.OnSeekbarChangedListener onSeekbarChangedListener = new ICSeekbar.OnSeekbarChangedListener() {
		@Override
		public void onSeekbarChanged(int progress) {
			// Only the progress of the active option is stored, so the other option keeps its
			// value.
			if (selected_id == R.id.margin) {
				seekbarMarginProgressValue = progress;
				// The cast truncates, so progress 33 over a 30 px range gives 9.9 and then 9.
				mCollageEditingManager.setSpacing((int) marginFromProgressValue(seekbarMarginProgressValue));
			} else if (selected_id == R.id.radius) {
				seekbarRadiusProgressValue = progress;
				mCollageEditingManager.setRadius((int) radiusFromProgressValue(seekbarRadiusProgressValue));
			}
			isObjectEdited = true;
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			// The labels and the seekbar are looked up through the activity, so a tap after
			// detaching does nothing.
			if (activity == null) {
				return;
			}
			int seekbarValue = 0;
			switch (v.getId()) {
				case R.id.margin:
					// Tapping the option that is already active returns early, so its seekbar
					// position is left as it is.
					if (selected_id == R.id.margin) {
						return;
					}
					seekbarValue = seekbarMarginProgressValue;
					selected_id = R.id.margin;
					// If any label is missing or is not a TextView, the exception ends the click
					// before the seekbar moves, and by then selected_id already holds the new
					// option.
					try {
						final TextView margin = (TextView) activity.findViewById(R.id.margin);
						final TextView margin_label = (TextView) activity.findViewById(R.id.margin_label);

						// Opaque orange marks the active option, and its counterpart is set back
						// to white.
						margin.setTextColor(0xFFF57C00);
						margin_label.setTextColor(0xFFF57C00);

						final TextView radius = (TextView) activity.findViewById(R.id.radius);
						final TextView radius_label = (TextView) activity.findViewById(R.id.radius_label);

						radius.setTextColor(Color.WHITE);
						radius_label.setTextColor(Color.WHITE);

					} catch (Exception ignored) {
						return;
					}

					break;
				case R.id.radius:
					if (selected_id == R.id.radius) {
						return;
					}
					seekbarValue = seekbarRadiusProgressValue;
					selected_id = R.id.radius;
					try {
						TextView radius = (TextView) activity.findViewById(R.id.radius);
						TextView radius_label = (TextView) activity.findViewById(R.id.radius_label);

						radius.setTextColor(0xFFF57C00);
						radius_label.setTextColor(0xFFF57C00);

						final TextView margin = (TextView) activity.findViewById(R.id.margin);
						final TextView margin_label = (TextView) activity.findViewById(R.id.margin_label);

						margin.setTextColor(Color.WHITE);
						margin_label.setTextColor(Color.WHITE);

					} catch (Exception ignored) {
						return;
					}
					break;
			}
			// The seekbar moves to the stored progress of the option just chosen.
			ICSeekbar seekbar = (ICSeekbar) activity.findViewById(R.id.adjustment_seekbar);
			seekbar.setProgress(seekbarValue);
		}
	};
}
