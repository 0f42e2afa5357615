/*
 * Computes screen-derived sizes into static fields when constructed with an Activity; the rest of
 * the code reads them through static getters. Before that, the sizes are 1, one_dp is 2 and
 * getPhotoSelectionDisplayParams returns null. The constructor also scales a cross bitmap to 24dp
 * square and builds the photo-grid params from a per-row count resource.
 */
package com.brarovan.managers;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.ixvivio.brarovan.R;

public class DisplayManager {

	public static class PhotoSelectionDisplayParams {
		public int DEFAULT_NUM_ITEMS_PER_ROW = 4;
		public int numItemsPerRowInGrid = DEFAULT_NUM_ITEMS_PER_ROW;
		public int gridThumbnailSize;
		public int collageLayoutSize;
		public int listCellHeight;
	}

	private static PhotoSelectionDisplayParams selectionDisplayParams;

	private static int screenWidth = 1;
	private static int screenHeight = 1;
	private static int photoBoxWidth = 1;
	private static int photoBoxHeight = 1;
	private static boolean isTablet = false;
	private static boolean isLandscape = false;
	/**
	 * This is the pixel size of one dp, read from the R.dimen.one_dp resource.
	 */
	public static int one_dp = 2;
	public static int status_bar_height = 0;
	public static int action_bar_height = 0;
	public static Bitmap mCrossBitmap;

	public DisplayManager(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		one_dp = (int) activity.getResources().getDimension(R.dimen.one_dp);

		// These fallbacks apply when the display metrics report zero.
		if (screenWidth == 0) {
			screenWidth = 480;
		}
		if (screenHeight == 0) {
			screenHeight = 800;
		}
		if (one_dp == 0) {
			one_dp = 2;
		}
		Resources resources = activity.getResources();
		isTablet = resources.getBoolean(R.bool.is_tablet);
		if (isTablet) {
			isLandscape = true;
		}
		action_bar_height = (int) resources.getDimension(R.dimen.action_bar_height);

		// In portrait, the square photo box is as wide as the screen. Otherwise, for example with
		// a height of 1080, a 168px action bar and one_dp 3, it is 1080 - 168 - 360 = 552px.
		if (screenWidth < screenHeight) {
			photoBoxWidth = screenWidth;
			photoBoxHeight = photoBoxWidth;
		} else {
			photoBoxWidth = screenHeight - action_bar_height - one_dp * 120;
			photoBoxHeight = photoBoxWidth;
		}

		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The top of the visible frame gives the status bar height. If it reads 0, the height
		// falls back to 25dp.
		status_bar_height = rectangle.top;
		if (status_bar_height == 0) {
			status_bar_height = one_dp * 25;
		}

		Bitmap mCrossResBitmap = BitmapFactory.decodeResource(resources, R.drawable.cross_white_black);
		mCrossBitmap = Bitmap.createScaledBitmap(mCrossResBitmap, one_dp * 24, one_dp * 24, false);

		selectionDisplayParams = new PhotoSelectionDisplayParams();
		selectionDisplayParams.DEFAULT_NUM_ITEMS_PER_ROW = resources.getInteger(R.integer.photo_grid_items_per_row);
		selectionDisplayParams.numItemsPerRowInGrid = selectionDisplayParams.DEFAULT_NUM_ITEMS_PER_ROW;
		// For example, a width of 1080 with 4 per row gives 270px thumbnails. The collage size is
		// capped at 96dp: 270 stays under the 288 cap at one_dp 3, but becomes 192 at one_dp 2.
		selectionDisplayParams.gridThumbnailSize = (screenWidth / selectionDisplayParams.numItemsPerRowInGrid);
		selectionDisplayParams.collageLayoutSize = selectionDisplayParams.gridThumbnailSize;

		if (one_dp > 0 && selectionDisplayParams.collageLayoutSize > 96 * one_dp) {
			selectionDisplayParams.collageLayoutSize = 96 * one_dp;
		}
		selectionDisplayParams.listCellHeight = 60 * one_dp;

		Log.e("DisplayParams", "Params: width:" + screenWidth + " : height: " + screenHeight + " dp: " + one_dp);
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static int getPhotoBoxWidth() {
		return photoBoxWidth;
	}

	public static int getPhotoBoxHeight() {
		return photoBoxHeight;
	}

	public static float getScreenFactor() {
		return getBitmapSize() / (float) screenWidth;
	}

	/**
	 * Widths under 640 map to 720, 640 to 840 map to 840, 841 to 1080 map to 1080, and wider
	 * screens keep their own width. getScreenFactor at width 480 is therefore 720 / 480 = 1.5.
	 */
	public static int getBitmapSize() {
		int bitmapSize = screenWidth;
		if (screenWidth < 640) {
			bitmapSize = 720;
		} else if (screenWidth > 840) {
			bitmapSize = 1080;
			if (screenWidth > 1080) {
				bitmapSize = screenWidth;
			}
		} else {
			bitmapSize = 840;
		}

		return bitmapSize;
	}

	public static int getMaxTextWrappingWidth() {
		return getPhotoBoxWidth() - 100;
	}

	public static int getDefaultTextRoundness() {
		// This is one_dp squared, for example 9 when one_dp is 3.
		return one_dp * one_dp;
	}

	public static PhotoSelectionDisplayParams getPhotoSelectionDisplayParams() {
		return selectionDisplayParams;
	}
}
