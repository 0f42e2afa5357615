/*
 * Holds the tutorial's list of image views, sends each collage-wide setting (spacing, radius,
 * highlight style, state) to every view, and tracks the one selected view by index. setImageViews
 * must come first, because setCollageObject, onActivityCreated, setICImageViewState and
 * releaseBitmaps loop over the list without a null check. The spacing, radius and highlight
 * setters skip a null list. Selection is kept as a list index, with -1 meaning none, and is set
 * from a view's positionInCollage, so each view's position must equal its index in the list.
 */
package com.brarovan.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.brarovan.objects.CollageObject;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.ixvivio.brarovan.R;

import java.util.ArrayList;

public class TutorialCollageEditingManager {

	private static final String TAG = "TCollageEditingManager";

	private Context mContext;
	private Handler mHandler;
	private CollageObject mCollageObject;

	private ArrayList<TutorialImageView> mImageViews;

	/**
	 * Stays -1 until setImageViews receives a non-empty list, which selects the first view.
	 */
	private int SELECTED_INDEX = -1;

	public TutorialCollageEditingManager(Context _context, Handler _handler) {
		mContext = _context;
		mHandler = _handler;
	}

	public void setImageViews(ArrayList<TutorialImageView> _imageViews) {
		mImageViews = _imageViews;
		// A null or empty list leaves SELECTED_INDEX as it was.
		if (mImageViews != null && mImageViews.size() > 0) {
			SELECTED_INDEX = 0;
			mImageViews.get(0)
					.setSelected(true);
		}
	}

	public ImageView imageViewAtIndex(int index) {
		if (mImageViews == null) {
			return null;
		}

		return mImageViews.get(index);
	}

	public void setCollageObject(CollageObject collageObject) {
		mCollageObject = collageObject;
		for (ICImageView iv : mImageViews) {
			// Each view picks its photo object by positionInCollage, so mCollagePhotoObjects needs
			// an entry at every position in use.
			CollageObject.CollagePhotoObject collagePhotoObject = mCollageObject.mCollagePhotoObjects.get(iv.positionInCollage);
			iv.setCollagePhotoObject(collagePhotoObject);
		}
	}


	public void setICImageViewState(int state) {
		// In state 13 each view keeps showing its region bitmap
		if (state == ICImageView.STATE_ENHANCE_MODE) {
			for (ICImageView mImageView : mImageViews) {
				// The region bitmap is read before setState and put back after it.
				Bitmap regionBitmap = mImageView.getRegionBitmap();
				mImageView.setState(state);
				mImageView.setImageBitmap(regionBitmap);
			}
		} else {
			for (ICImageView mImageView : mImageViews) {
				mImageView.setState(state);
			}
		}
	}

	public void setSpacing(int spacing) {
		if (mImageViews != null) {
			for (ICImageView iv : mImageViews) {
				iv.setSpacing(spacing);
			}
		}
	}
	public void setRadius(int radius) {
		if (mImageViews != null) {
			for (ICImageView iv : mImageViews) {
				iv.setCornerRadius(radius);
			}
		}
	}
	public void setHighlightStyle(int highlightStyle) {
		if (mImageViews != null) {
			for (ICImageView iv : mImageViews) {
				iv.setHighlightStyle(highlightStyle);
			}
		}
	}

	public void onActivityCreated() {
		for (ICImageView iv : mImageViews) {
			String uriString = iv.getImageUriString();
			// The URI strings "1", "2" and "3" map to the three tutorial drawables, and any other
			// string falls back to tutorial_0.
			int resId = R.drawable.tutorial_0;
			if (uriString.contentEquals("1")) {
				resId = R.drawable.tutorial_0;
			} else if (uriString.contentEquals("2")) {
				resId = R.drawable.tutorial_1;
			} else if (uriString.contentEquals("3")) {
				resId = R.drawable.tutorial_2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A mutable bitmap is needed for any later Canvas drawing or setPixels on it.
			options.inMutable = true;
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, options);
			iv.setImageBitmap(bitmap);
		}
	}

	public void setSelectedImageView(ICImageView imageView) {
		// The previous view is deselected before the new index is stored. Tapping the same view
		// again only selects it again.
		if (SELECTED_INDEX != imageView.positionInCollage) {
			if (SELECTED_INDEX != -1) {
				mImageViews.get(SELECTED_INDEX)
						.setSelected(false);
			}
			SELECTED_INDEX = imageView.positionInCollage;
			imageView.setSelected(true);
		} else {
			imageView.setSelected(true);
		}
	}

	public TutorialImageView getSelectedImageView() {
		// An index of -1 or one past the list's end returns null instead of throwing.
		return (SELECTED_INDEX == -1 || SELECTED_INDEX >= mImageViews.size()) ? null : mImageViews.get(SELECTED_INDEX);
	}

	public void releaseBitmaps() {
		for (TutorialImageView imageView : mImageViews) {
			imageView.onReleaseBitmaps();
		}
	}
}
