/*
 * Feeds an array of drawable resource IDs to a grid or list as highlightable image tiles loaded
 * with Glide, and tracks one selected position. getView tags each tile with its position and
 * highlights it when that position is the selected one, remembering the tile in selectedView. The
 * setSelected methods move the selection and clear the old highlight through setUnselected. Tiles
 * are created once and then recycled, so the tag is what links a view back to its position.
 */
package com.brarovan.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.brarovan.views.ColorHighlightImageView;
import com.ixvivio.brarovan.R;

public class PhotoBaseAdapter extends BaseAdapter {
	
	private Context context;
	public int mSize, mPadding;
	private int[] resources;
	private int selected = 0;
	public View.OnClickListener mOnClickListener;
	protected ColorHighlightImageView selectedView;

	public PhotoBaseAdapter(Context _context) {
		this.context = _context;
		Resources res = context.getResources();
		mSize = (int) res.getDimension(R.dimen.horizontal_icon_size);
		mPadding = (int) res.getDimension(R.dimen.horizontal_icon_padding);
	}
	
	public void setOnClickListener (View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return (resources==null)?0:resources.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource ID boxed, or null past the end or before an array is set.
		return (resources!=null && position<resources.length)?resources[position]:null;
	}
	
	private int getResource(int position)
	{
        return (resources!=null && position<resources.length)?resources[position]:0;
    }

	/** Marks the given view as the selected item */
	public void setSelected(View view, int position)
	{
		if (view==null || position<0) {
			return;
		}
		setUnselected();
		selected = position;
		if (view instanceof ColorHighlightImageView) {
			selectedView = (ColorHighlightImageView) view;
			selectedView.setSelected(null);
		}
	}
	
	public void setSelected (int pos) {
		setUnselected();
		// Only moves the index; the tile for pos is highlighted when getView next draws it.
		selected = pos;
	}
	
	/** Clears the highlight of the currently selected view */
	public void setUnselected()
	{
		if (selectedView != null) {
			int tag = selectedView.getViewTag();
			// A recycled tile may now show a different position, so the highlight is cleared only
			// while its tag still matches the selected position.
			if (tag == selected) {
				selectedView.setUnselected();
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ColorHighlightImageView view;
		// if it's not recycled, initialize some attributes
		if (convertView == null) {
			view = new ColorHighlightImageView(context);
			view.setSize (mSize, mPadding);
			// The click listener is set only on new tiles, so a listener registered after the
			// first tiles exist does not reach them.
			view.setOnClickListener(mOnClickListener);
		} else {
			view = (ColorHighlightImageView) convertView;
		}
		
		// strictly for recognising the view later on
		// used for setUnselected()
		view.setViewTag(position);
		
		int drawable_res = getResource (position);

		// keep a copy of the selected view (for unselecting)
		if (position == selected) {
			selectedView = view;
			Glide.with(context).load(drawable_res).into(view);
			view.setSelected(null);
		} else {
			Glide.with(context).load(drawable_res).into(view);
			view.setUnselected();
		}
		return view;
	}
	

	public void setResourcesArray(int[] _resources) {
		this.resources = _resources;		
	}

}
