/*
 * Draws a horizontal colour bar from a bitmap resource, with a white ring as a marker, and reports
 * the pixel colour under the touch point to a delegate. On the first draw, setupView decodes the
 * bitmap, scales it down to 80% of the view width when it is wider, and centres it. It also fixes
 * the left and right bounds that touches are clamped to. The bitmap and the ring paint are static,
 * so every instance shares them and the last setupView replaces the bitmap for all of them.
 */
package com.brarovan.views.colorpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brarovan.managers.DisplayManager;
import com.ixvivio.brarovan.R;

public class ICColorPickerBar extends View {

	private static final String TAG = "ColorPickerBar";

	/**
	 * This bitmap is shared by all bars. It holds a single meaningful row, because only row 0 is
	 * ever read.
	 */
	private static Bitmap mColorPickerBitmap;
	/**
	 * Each instance's init resets the stroke style and width on this shared paint, and onDraw sets
	 * the colour before every draw.
	 */
	private static Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ICColorPickerBarDelegate mColorPickerBarDelegate;
	private int mCurrentPositionX = 0;

	/**
	 * These bounds are in view pixels and start at 0 until setupView runs. For example, a 1000 px
	 * view with a 1200 px wide resource gives an 800 px bitmap, a left bound of 100 and a right
	 * bound of 900.
	 */
	private int mLeftMostAllowedPositionX;
	private int mRightMostAllowedPositionX;

	private boolean mViewInitiailized = false;

	public ICColorPickerBar(Context context) {
		super(context);
		init();
	}

	public ICColorPickerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ICColorPickerBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ICColorPickerBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void init() {
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2 * DisplayManager.one_dp);
	}

	public void setColorPickerBarDelegate(ICColorPickerBarDelegate colorPickerBarDelegate) {
		mColorPickerBarDelegate = colorPickerBarDelegate;
	}

	private void setupView() {
		Log.d(TAG, "SetupView");
		// This runs from onDraw or from a colour lookup, so it relies on layout having already
		// given the view its width.
		int barWidth = getWidth();
		int bitmapWidth = (int)(barWidth * 0.80f);
		Log.d(TAG, "width: "+barWidth+" bitmapWidth: "+bitmapWidth);
		Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bar);
		if (bitmapWidth < tempBitmap.getWidth()) {
			// The bitmap is scaled to one_dp pixels high. Once the scaled copy exists the decoded
			// original is recycled.
			mColorPickerBitmap = Bitmap.createScaledBitmap(tempBitmap, bitmapWidth, DisplayManager.one_dp, false);
			tempBitmap.recycle();
		} else {
			// A resource that is already narrow enough is kept at its own size, so the bar can be
			// narrower than 80% of the view.
			mColorPickerBitmap = tempBitmap;
		}
		mLeftMostAllowedPositionX = (barWidth - mColorPickerBitmap.getWidth()) / 2;
		mRightMostAllowedPositionX = mLeftMostAllowedPositionX + mColorPickerBitmap.getWidth();
		// Each setup, including a re-decode after recycling, moves the marker back to the left
		// edge.
		mCurrentPositionX = mLeftMostAllowedPositionX;
		mViewInitiailized = true;
	}

	/**
	 * Converts a view x into a bitmap column and clamps it to the range 0 to width minus 1. With
	 * left 100 and an 800 px bitmap, x = 900 gives column 800, which is clamped to 799.
	 */
	private int getColorValueAtPosition(int xPosition) {
		if (mColorPickerBitmap == null || mColorPickerBitmap.isRecycled()) {
			setupView();
		}

		int x = xPosition - mLeftMostAllowedPositionX;
		if (x < 0) {
			x = 0;
		} else if (x >= mColorPickerBitmap.getWidth()) {
			x = mColorPickerBitmap.getWidth() - 1;
		}
		return mColorPickerBitmap.getPixel(x, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Setup is lazy: it runs on the first draw and again if the shared bitmap was recycled.
		if (mViewInitiailized == false || mColorPickerBitmap == null || mColorPickerBitmap.isRecycled()) {
			setupView();
		}
		mCirclePaint.setColor(Color.WHITE);
		canvas.drawBitmap(mColorPickerBitmap, mLeftMostAllowedPositionX, (getHeight() - mColorPickerBitmap.getHeight()) / 2, null);
		// The ring is centred on the bitmap's top edge, with a radius of 3 dp.
		canvas.drawCircle(mCurrentPositionX, (getHeight() - mColorPickerBitmap.getHeight()) / 2, 3 * DisplayManager.one_dp, mCirclePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventHandled = false;
		int touchX = (int)event.getX();
		// The right bound is one past the last column. getColorValueAtPosition clamps it to the
		// last pixel.
		if (touchX < mLeftMostAllowedPositionX) {
			touchX = mLeftMostAllowedPositionX;
		} else if (touchX > mRightMostAllowedPositionX) {
			touchX = mRightMostAllowedPositionX;
		}
		// getAction is compared without masking. Any value not listed, such as a secondary pointer
		// event, returns false.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Up and cancel also move the marker and report a colour, so the delegate hears
				// the final position again.
				mCurrentPositionX = touchX;
				invalidate();
				if (mColorPickerBarDelegate != null) {
					mColorPickerBarDelegate.onColorChangedTo(getColorValueAtPosition(mCurrentPositionX));
				}
				eventHandled = true;
				break;
			default:
				break;
		}
		return eventHandled;
	}

	public interface ICColorPickerBarDelegate {
		// int color should be 4 bytes, with alpha value at most significant place.
		public abstract void onColorChangedTo(int color);
	}
}
