/*
 * Fragment that shows a horizontal strip of frame thumbnails and applies the tapped one to a
 * FrameView. A tap goes from the list's item listener to onClickListener. That listener reads the
 * thumbnail's tag as the frame position, sets the frame, marks the selection in the adapter, flags
 * the edit and records the event. setFrameView must be called before any tap, since the frame view
 * is used without a null check.
 */
package com.brarovan.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brarovan.EventStorage;
import com.brarovan.adapters.PhotoBaseAdapter;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.views.ColorHighlightImageView;
import com.brarovan.views.FrameView;
import com.brarovan.views.HorizontalListView;
import com.ixvivio.brarovan.R;

public class TutorialFramesFragment extends BaseFragment
{
	/**
	 * Thumbnail drawables in list order; position 0 is the no-frame choice.
	 */
	private static final int resources[] = { R.drawable.no_frame, R.drawable.frameicon1, R.drawable.frameicon2, R.drawable.frameicon3, R.drawable.frameicon4, R.drawable.frameicon5, R.drawable.frameicon6, R.drawable.frameicon7, R.drawable.frameicon8, R.drawable.frameicon9, R.drawable.frameicon10, R.drawable.frameicon11, R.drawable.frameicon12 };
	public static final String TAG = "TFrames";
	private HorizontalListView mHorizontalListView;
	private FrameView mFrameView;
	private PhotoBaseAdapter mHorizontalListAdapter;

	public TutorialFramesFragment()
	{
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
		View v = inflater.inflate(R.layout.fragment_filtersfragment, null);

		mHorizontalListView = (HorizontalListView) v.findViewById(R.id.list);

 		// The adapter is built once per fragment instance and reused when the view is recreated,
 		// so its selection is kept.
 		if (mHorizontalListAdapter == null)
		{
			mHorizontalListAdapter = new PhotoBaseAdapter(container.getContext());
			mHorizontalListAdapter.setResourcesArray(resources);
		}
		mHorizontalListView.setAdapter(mHorizontalListAdapter);
		mHorizontalListView.setOnItemClickListener(onItemClickListener);

		int mSize 		= 	mHorizontalListAdapter.mSize;
		int mPadding 	= 	mHorizontalListAdapter.mPadding;
		try
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHorizontalListView.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			// The strip is one thumbnail tall plus padding on both sides: a size of 80 and padding
			// of 10 give 100.
			params.height = mSize + 2 * mPadding;
			mHorizontalListView.setLayoutParams(params);
		}
		catch(Exception e)
		{
			// Reached when the existing params are missing or of another type; fresh params of the
			// same size are set instead.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mSize + 2 * mPadding);
			mHorizontalListView.setLayoutParams(params);
		}

		return v;
	}
	public void setFrameView(FrameView frameView)
	{
		mFrameView = frameView;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			onClickListener.onClick(view);
		}
	};

	public View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ColorHighlightImageView view = (ColorHighlightImageView) v;
			// The position comes from the thumbnail's own tag, not from the adapter position
			// passed to onItemClick.
			int position = view.getViewTag();
			mFrameView.setFrame(position);
			mHorizontalListAdapter.setSelected(v, position);
			isObjectEdited = true;
			EventStorage.onFrameApplied(position);
		}
	};
}
