/*
 * Fragment that edits a TagView's background opacity, text size and font during the tutorial.
 * Opacity and size share one seekbar: selected_id says which property it drives, and each property
 * keeps its own last progress, so switching between them restores the seekbar position. The font
 * list is a layout that onShowFontsList fades in and onHideFontsList fades out. Picking a font
 * applies it, and the list's cross button hides the list. Every edit goes to the TagView passed in
 * through setTagView, and is dropped while none is set.
 */
package com.brarovan.tutorial;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.adapters.FontsAdapter;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.views.editorhandlingviews.ICSeekbar;
import com.brarovan.views.editorhandlingviews.TagView;
import com.ixvivio.brarovan.R;

public class TutorialFontsFragment extends BaseFragment
{
	private TagView mTagView;
	public static final String TAG = "TFonts";
	/**
	 * Pixel bounds read from dimension resources in onCreateView; fontSizeFromProgressValue
	 * interpolates between them.
	 */
	private float maximumFontSize;
	private float minimumFontSize;
	private LinearLayout mFontListLayout;
	/**
	 * Kept so onShowFontsList can cancel a fade-out that is still running.
	 */
	private ObjectAnimator mFontListHideAnimator;
	/**
	 * Last progress for each property; opacity starts at 100, which opacityFromProgressValue maps
	 * to the full 255.
	 */
	private int seekbarFontSizeProgressValue = 0, seekbarOpacityProgressValue = 100;
	private int selected_id = R.id.opacity;

	public TutorialFontsFragment()
	{
		super();
		mICTag = TAG;
	}
	@Override
	public String getTitle()
	{
		return TAG;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Resources res = getResources();
		maximumFontSize = res.getDimension(R.dimen.maximum_text_size);
		minimumFontSize = res.getDimension(R.dimen.minimum_text_size);
		// A new view shows opacity selected, so the seekbar edits the opacity.
		selected_id = R.id.opacity;
		return inflater.inflate(R.layout.fragment_tagfragment, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.opacity).setOnClickListener(onClickListener);
		view.findViewById(R.id.fontsize).setOnClickListener(onClickListener);
		view.findViewById(R.id.fontstyle).setOnClickListener(onClickListener);

		ICSeekbar seekbar = (ICSeekbar) view.findViewById(R.id.tag_seekbar);
		seekbar.setOnSeekbarChangedListener(onSeekbarChangedListener);
		// The seekbar starts on opacity, matching the selected_id set in onCreateView.
		seekbar.setProgress(seekbarOpacityProgressValue);

		mFontListLayout = (LinearLayout) view.findViewById(R.id.fonts_list_layout);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fonts_recycler_view);
		FontsAdapter fontsAdapter = new FontsAdapter(view.getContext());
		fontsAdapter.configureRecyclerView(recyclerView);
		fontsAdapter.setOnFontItemClickListener(onFontItemClickListener);
		recyclerView.setAdapter(fontsAdapter);
	}
	public void setTagView(TagView tagView)
	{
		// Until this is called, seekbar and font edits change nothing, since each setter checks
		// mTagView for null.
		mTagView = tagView;
	}

	private float fontSizeFromProgressValue(int progressValue)
	{
		// Linear interpolation in float: with a minimum of 10 and a maximum of 30, progress 50
		// gives 10 + 20 * 50 / 100 = 20.
		return minimumFontSize + (maximumFontSize - minimumFontSize) * progressValue / 100;
	}

	private int opacityFromProgressValue(int progressValue)
	{
		// Multiplying before dividing keeps integer precision: progress 50 gives 12750 / 100 =
		// 127, and progress 100 gives 255; dividing first would give 0 for every progress below
		// 100.
		return progressValue * 255 / 100;
	}

	private void setOpacity(int opacity)
	{
		if (mTagView != null)
			mTagView.setBackgroundTransparency(opacity);
	}

	private void setFontSize(float fontSize)
	{
		if (mTagView != null)
			mTagView.setTextSize(fontSize);
	}
	private FontsAdapter.OnFontItemClickListener onFontItemClickListener = new FontsAdapter.OnFontItemClickListener()
	{
		@Override
		public void onFontItemClicked(String font_item)
		{
			if (mTagView != null)
			{
				// The font name from the list item is passed to the tag view unchanged.
				mTagView.setFont(font_item);
			}
		}

		@Override
		public void onFontCrossClicked()
		{
			// Closing the list only fades it out; the font already applied stays.
			onHideFontsList();
		}
	};

	private ICSeekbar.OnSeekbarChangedListener onSeekbarChangedListener = new ICSeekbar.OnSeekbarChangedListener()
	{
		@Override
		public void onSeekbarChanged(int progress)
		{
			// Progress is stored for the selected property before it is applied, so a later switch
			// back can restore the seekbar position.
			if (selected_id == R.id.opacity)
			{
				seekbarOpacityProgressValue = progress;
				setOpacity(opacityFromProgressValue(progress));
			}
			else if (selected_id == R.id.fontsize)
			{
				seekbarFontSizeProgressValue = progress;
				setFontSize(fontSizeFromProgressValue(progress));
			}
			isObjectEdited = true;
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Activity tutorialActivity = getActivity();
			if (tutorialActivity == null)
				return;

			// The font-style button opens the list and leaves the selection and seekbar untouched.
			if (v.getId() == R.id.fontstyle)
			{
				//show fonts to choose
				onShowFontsList();
				return;
			}

			int seekbar_value = 0;
			try
			{
				switch (v.getId())
				{
					case R.id.opacity:
						// Clicking the property that is already selected returns at once, so the
						// seekbar keeps its position.
						if (selected_id != R.id.opacity)
						{
							// The new property's stored progress is the value the seekbar jumps to
							// after the switch.
							seekbar_value = seekbarOpacityProgressValue;
							selected_id = R.id.opacity;
							((TextView) tutorialActivity.findViewById(R.id.opacity)).setTextColor(0xFFF57C00);
							((TextView) tutorialActivity.findViewById(R.id.opacity_label)).setTextColor(0xFFF57C00);
							((TextView) tutorialActivity.findViewById(R.id.fontsize)).setTextColor(0xFFFFFFFF);
							((TextView) tutorialActivity.findViewById(R.id.fontsize_label)).setTextColor(0xFFFFFFFF);
						}
						else
						{
							return;
						}
						break;
					case R.id.fontsize:
						if (selected_id != R.id.fontsize)
						{
							seekbar_value = seekbarFontSizeProgressValue;
							selected_id = R.id.fontsize;
							((TextView) tutorialActivity.findViewById(R.id.fontsize)).setTextColor(0xFFF57C00);
							((TextView) tutorialActivity.findViewById(R.id.fontsize_label)).setTextColor(0xFFF57C00);
							((TextView) tutorialActivity.findViewById(R.id.opacity)).setTextColor(0xFFFFFFFF);
							((TextView) tutorialActivity.findViewById(R.id.opacity_label)).setTextColor(0xFFFFFFFF);
						}
						else
						{
							return;
						}
						break;
					default:
						break;
				}
			}
			catch (Exception e)
			{
				// If a lookup or cast fails, the method leaves before moving the seekbar, though
				// selected_id may already have changed.
				return;
			}
			((ICSeekbar) tutorialActivity.findViewById(R.id.tag_seekbar)).setProgress(seekbar_value);
		}
	};

	public synchronized void onShowFontsList()
	{
		if (mFontListLayout != null)
		{
			// A fade-out still running is cancelled first, so its end does not hide the list again.
			if (mFontListHideAnimator != null)
				mFontListHideAnimator.cancel();
			// Starting from alpha 0 makes the fade begin from invisible even if the list was
			// partly faded.
			mFontListLayout.setAlpha(0f);
			// Visibility is set after the cancel because cancelling the hide animator runs its
			// listener, which sets GONE.
			mFontListLayout.setVisibility(View.VISIBLE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(mFontListLayout, "alpha", 1f);
			animator.setDuration(200);
			animator.start();
		}
	}

	public synchronized void onHideFontsList()
	{
		if (mFontListLayout != null)
		{
			// The animator is also stored in the field so that a later show can stop it.
			ObjectAnimator animator = mFontListHideAnimator = ObjectAnimator.ofFloat(mFontListLayout, "alpha", 0f);
			animator.setDuration(200);
			animator.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					if (mFontListLayout != null)
						mFontListLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
					// A cancelled fade-out ends the same way, setting the list to GONE.
					onAnimationEnd(animation);
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{
				}
			});
			animator.start();
		}
	}
}
