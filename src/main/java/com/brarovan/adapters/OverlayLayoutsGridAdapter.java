/*
 * Builds a grid of collage-layout thumbnails for a photo count and serves it to a list row by row.
 * setNumRegions looks up the layout IDs, creates one clickable view per ID, sizes the views from
 * the screen width and packs them into LinearLayout rows that getView returns directly. Taps and
 * setCurrentLayoutID share mCurrentLayoutID. setNumRegions must run before getCount, getView or
 * setCurrentLayoutID, because those read the arrays it fills.
 */
package com.brarovan.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brarovan.collage.CollageList;
import com.brarovan.managers.DisplayManager;
import com.brarovan.views.shapes.CollageLayoutDisplayView;

public class OverlayLayoutsGridAdapter extends BaseAdapter {
	private static final String TAG = "OverlayLayouts";
	
	private int mCurrentLayoutID = -1;
	/**
	 * At -1 the first setNumRegions call builds the views, and a later call with the same count
	 * keeps them.
	 */
	private int mNumRegions = -1;
	private Context mContext;
	private CollageLayoutDisplayView[] layoutDisplayViews;
	private ChangeLayoutDisplayView[] mChangeLayoutDisplayViews;
	
	private OnOverlayLayoutsItemClickListener onClickListener;
	private View.OnClickListener mViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CollageLayoutDisplayView displayView = (CollageLayoutDisplayView) view;
			// A tap on the current layout is ignored, and this handler leaves the views' highlight
			// to setCurrentLayoutID.
			if (mCurrentLayoutID != displayView.COLLAGE_LAYOUT_ID) {
				mCurrentLayoutID = displayView.COLLAGE_LAYOUT_ID;
				if (onClickListener != null) {
					onClickListener.onCollageLayoutClicked(mCurrentLayoutID);
				}
			}
		}
	};
	
	public OverlayLayoutsGridAdapter(Context context) {
		mContext = context;
	}
	
	public void setCurrentLayoutID(int layout) {
		mCurrentLayoutID = layout;
		for (CollageLayoutDisplayView c : layoutDisplayViews) {
			if (c.COLLAGE_LAYOUT_ID == layout) {
				c.setSelected(true);
			} else {
				c.setSelected(false);
			}
		}
	}
	
	public void setNumRegions(int numRegions) {
		if (mNumRegions != numRegions) {
			mNumRegions = numRegions;
			int[] mLayoutIDs = CollageList.getLayoutIDsForPhotos(numRegions);
			layoutDisplayViews = new CollageLayoutDisplayView[mLayoutIDs.length];
			
			for (int i = 0; i < layoutDisplayViews.length; i++) {
				CollageLayoutDisplayView mCollageDisplayView = new CollageLayoutDisplayView(
						mContext, mLayoutIDs[i]);
				
				layoutDisplayViews[i] = mCollageDisplayView;
				mCollageDisplayView.setOnClickListener(mViewClickListener);
			}
			
			int screenWidth = DisplayManager.getScreenWidth();
			// Each thumbnail is two ninths of the screen width, capped at 112 dp: a 1080 px screen
			// gives 240 px, which is under the 336 px cap at 3 px per dp.
			int collageSize = (int) (screenWidth * 2f / 9);
			int maxCollageSize = DisplayManager.one_dp * 112; 
			if (collageSize > maxCollageSize && maxCollageSize > 0) {
				collageSize = maxCollageSize;
			}
			
			// Sets how many thumbnails go in each row: 5 layouts give rows of 3 and 2, and any
			// count other than 4, 5, 7 or 8 falls back to one row with only the first thumbnail.
			int[] breakage = new int[]{1};
			if (mLayoutIDs.length == 4) {
				breakage = new int[]{2, 2};
			} else if (mLayoutIDs.length == 5) {
				breakage = new int[]{3, 2};
			} else if (mLayoutIDs.length == 7) {
				breakage = new int[]{3, 2, 2};
			} else if (mLayoutIDs.length == 8) {
				breakage = new int[]{3, 3, 2};
			}
			
			// Spaces the first row evenly, using integer arithmetic, and caps the gap at half a
			// thumbnail: a row of 3 at 240 px on 1080 px gives (1080 - 720) / 4 = 90.
			float margin = (screenWidth - breakage[0] * collageSize) / (1 + breakage[0]);
			if (margin > (collageSize / 2)) {
				margin = (collageSize / 2);
			}
			Log.d(TAG, "margin: " + margin);
			
			mChangeLayoutDisplayViews = new ChangeLayoutDisplayView[breakage.length];
			int added = 0;
			// added marks where the next row's slice of layoutDisplayViews starts.
			for (int i = 0; i < breakage.length; i++) {
				int count = breakage[i];
				
				ChangeLayoutDisplayView changeLayoutDisplayView = new ChangeLayoutDisplayView(mContext);
				
				CollageLayoutDisplayView[] rowViews = new CollageLayoutDisplayView[count];
				for (int k = 0; k < count; k++) {
					rowViews[k] = layoutDisplayViews[k + added];
				}
				changeLayoutDisplayView.setCollageDisplayViews(rowViews, margin, collageSize);
				mChangeLayoutDisplayViews[i] = changeLayoutDisplayView;
				added += count;
				
				// Half a gap above and below each row gives a full gap between rows.
				changeLayoutDisplayView.setPadding(0, (int) (margin / 2), 0, (int) (margin / 2));
			}
		}
	}

	public void onConfigureListView (ListView listView) {
	}
	
	private class ChangeLayoutDisplayView extends LinearLayout {
		public ChangeLayoutDisplayView(Context context) {
			super(context);
		}
		
		public ChangeLayoutDisplayView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		public ChangeLayoutDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}
		
		public void setCollageDisplayViews(CollageLayoutDisplayView[] list, float margin, int collageSize) {
			float screenWidth = DisplayManager.getScreenWidth();
			
			// Centres the row: two 240 px views with a 90 px gap on 1080 px leave (1080 - 480 -
			// 90) / 2 = 255 px before the first view, and each later view gets the gap.
			float leftMargin = (screenWidth - list.length * collageSize - (list.length - 1) * margin) / 2;
			Log.d(TAG, "margin: " + margin + " leftMargin: " + leftMargin);

			for (int i = 0; i < list.length; i++) {
				CollageLayoutDisplayView collageLayoutDisplayView = list[i];
				LayoutParams layoutParams = new LayoutParams(collageSize, collageSize);
				if (i == 0) layoutParams.setMargins((int) leftMargin, 0, 0, 0);
				else {
					layoutParams.setMargins((int) margin, 0, 0, 0);
				}
				
				collageLayoutDisplayView.setLayoutParams(layoutParams);
				addView(collageLayoutDisplayView);
			}
		}
	}

	public interface OnOverlayLayoutsItemClickListener {
		public void onCollageLayoutClicked (int layoutID);
	}
	
	public void setOnClickListener(OnOverlayLayoutsItemClickListener _onItemClickListener) {
		this.onClickListener = _onItemClickListener;
	}
	
	@Override
	public int getCount() {
		return mChangeLayoutDisplayViews.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the prebuilt row and ignores convertView.
		return mChangeLayoutDisplayViews[position];
	}


}
