/*
 * Fragment with a horizontal strip of pattern thumbnails that edits an ICPatternView. Tapping
 * position 0 asks TutorialActivity to show its color overlay, and the picked color comes back
 * through onColorPicked. Any other position starts AsyncPatternDecoder, which decodes the matching
 * JPEG from assets off the UI thread and sets it on the pattern view. The asset manager is
 * captured in onCreateView, so decoding depends on the view having been created. setPatternView
 * supplies the target; without it, taps still decode but change nothing.
 */
package com.brarovan.tutorial;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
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
import com.brarovan.views.HorizontalListView;
import com.brarovan.views.colorpicker.ICColorPickerView;
import com.brarovan.views.editorhandlingviews.ICPatternView;
import com.ixvivio.Utils.Util;
import com.ixvivio.brarovan.R;

import java.io.IOException;
import java.io.InputStream;

public class TutorialPatternsFragment extends BaseFragment implements ICColorPickerView.OnICColorPickedListener
{
	/**
	 * Position 0 is the color choice; positions 1 to 10 name pattern assets.
	 */
	private static final int resources[] = { R.drawable.pattern_colors, R.drawable.patternicon1, R.drawable.patternicon2, R.drawable.patternicon3, R.drawable.patternicon4, R.drawable.patternicon5, R.drawable.patternicon6, R.drawable.patternicon7, R.drawable.patternicon8, R.drawable.patternicon9, R.drawable.patternicon10 };
	public static final String TAG = "TPatterns";
	private HorizontalListView mHorizontalListView;
	private PhotoBaseAdapter mHorizontalListAdapter;
	private ICPatternView mPatternView;
	private AssetManager assets;

	public TutorialPatternsFragment()
	{
		mICTag = TAG;
	}

	public void setPatternView(ICPatternView _patternView)
	{
		mPatternView = _patternView;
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
			params.height = mSize + 2 * mPadding;
			mHorizontalListView.setLayoutParams(params);
		}
		catch(Exception e)
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mSize + 2 * mPadding);
			mHorizontalListView.setLayoutParams(params);
		}

		// Stored for AsyncPatternDecoder, which opens assets on a background thread.
		this.assets = getActivity().getAssets();

		return v;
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
			Activity tutorialActivity = getActivity();
			ColorHighlightImageView view = (ColorHighlightImageView) v;
			int position = view.getViewTag();

			// Position 0 opens the color palette instead of loading an image.
			if(position == 0)
			{
				//show color palette
				if(tutorialActivity == null)
					return;

				((TutorialActivity)tutorialActivity).onShowColorOverlayView();
			}
			else
			{
				new AsyncPatternDecoder().execute(position);
			}

			// The edit flag and the adapter selection are set in both branches, before any decode
			// has finished.
			isObjectEdited = true;
			if(mHorizontalListAdapter != null)
				mHorizontalListAdapter.setSelected(view, position);
			// Only image patterns are recorded as events.
			if (position > 0)
				EventStorage.onPatternApplied(position);
		}
	};

	private class AsyncPatternDecoder extends AsyncTask<Integer,Void,Bitmap>
	{
		public String getAssetUrl(int patternId)
		{
			// The asset path comes straight from the position: position 3 gives
			// "patterns/pattern3.jpg".
			return "patterns/pattern" + patternId + ".jpg";
		}

		@Override
		protected Bitmap doInBackground(Integer ... values)
		{
			String url = getAssetUrl(values[0]);
			Bitmap bitmap = null;
			try
			{
				bitmap = decodeBitmapFromAsset(url);
			}
			catch (Exception e)
			{
				// Any failure, including a missing asset, yields null, and onPostExecute then
				// leaves the pattern unchanged.
				bitmap = null;
			}
			catch (OutOfMemoryError memoryerror)
			{
				// When memory runs out, a collection is requested and no bitmap is returned.
				System.gc();
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);
            // onPostExecute runs on the UI thread, so the view is updated there.
            if (bitmap != null && mPatternView != null)
            	mPatternView.setPattern(bitmap);
		}

		private Bitmap decodeBitmapFromAsset(String url) throws IOException
		{
			InputStream is = assets.open(url);
			Bitmap bitmap;
			// The stream is closed in finally, also when a decode throws.
			try
			{
				BitmapFactory.Options op = new BitmapFactory.Options();
				// The first pass reads only the image bounds into op; no bitmap is allocated.
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, op);
				// A sample size of 1 decodes at full resolution.
				op.inSampleSize = 1;
				op.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(is, null, op);
			}
			finally
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
					Util.loge(e + " ");
				}
			}
			return bitmap;
		}
	}

	@Override
	public void onColorPicked(int color)
	{
		// Called by the color picker; ignored while no pattern view is set.
		if (mPatternView != null)
			mPatternView.setColor(color);
	}
}
