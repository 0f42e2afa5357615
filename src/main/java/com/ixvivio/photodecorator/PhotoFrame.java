package com.ixvivio.photodecorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvivio.Utils.Util;

/**
 * This class is used to decode the photo frames (stroked frames) as bitmaps and
 * set over the working image if user chooses to. The frames are to be provided
 * in four distinct parts, namely
 * <li>- left</li><br>
 * <li> - top</li> <br>
 * <li> - right </li><br>
 * <li> - bottom </li><br>
 * 
 * This class provides methods required to get, select, set, decoded frames
 * */
public class PhotoFrame {

	/**
	 * Any part may be null; the size and draw methods fall back or skip it.
	 */
	private Bitmap left = null, top = null, right = null, bottom = null;

	public PhotoFrame() {
	}

	public void setBitmaps(Bitmap _left, Bitmap _top, Bitmap _right, Bitmap _bottom) {
		// Current bitmaps are recycled first, so passing the same bitmaps back in would recycle
		// them.
		recycle();
		left = _left;
		top = _top;
		right = _right;
		bottom = _bottom;
	}

	public Bitmap getLeft() {
		return left;
	}

	public Bitmap getTop() {
		return top;
	}

	public Bitmap getRight() {
		return right;
	}

	public Bitmap getBottom() {
		return bottom;
	}

	/**
	 * Plain setters do not recycle the replaced bitmap; the caller must do that.
	 */
	public void setLeft(final Bitmap _left) {
		left = _left;
	}

	public void setTop(final Bitmap _top) {
		top = _top;
	}

	public void setRight(final Bitmap _right) {
		right = _right;
	}

	public void setBottom(final Bitmap _bottom) {
		bottom = _bottom;
	}

	public int getWidth() {
		// Width comes from the top piece, else the bottom piece, else 0.
		return top == null ? (bottom == null ? 0 : bottom.getWidth()) : top
				.getWidth();
	}

	public int getHeight() {
		return left == null ? (right == null ? 0 : right.getHeight()) : left
				.getHeight();
	}

	public void drawLeftFrame(final Canvas c) {
		if (left != null)
			c.drawBitmap(left, 0, 0, null);
	}

	public void drawTopFrame(final Canvas c) {
		if (top != null)
			c.drawBitmap(top, 0, 0, null);
	}

	public void drawRightFrame(final Canvas c) {
		if (right != null) {
			// Aligns the piece to the right edge. For example, a frame width of 600 and a piece
			// width of 40 give x = 560.
			int x = getWidth() - right.getWidth();
			c.drawBitmap(right, x, 0, null);
		}
	}

	public void drawBottomFrame(final Canvas c) {
		if (bottom != null) {
			int y = getHeight() - bottom.getHeight();
			c.drawBitmap(bottom, 0, y, null);
		}
	}

	public void recycle() {

		// Each field is cleared before its bitmap is recycled, so no getter returns a recycled
		// bitmap.
		Bitmap temp = left;
		left = null;
		Util.recycleBitmap(temp);

		temp = right;
		right = null;
		Util.recycleBitmap(temp);

		temp = top;
		top = null;
		Util.recycleBitmap(temp);

		temp = bottom;
		bottom = null;
		Util.recycleBitmap(temp);
	}

}
