/*
 * Draws a text view as a filled circle of its colour, kept square by its measured width, with a
 * white ring around it while selected. An opaque black colour skips the circle and draws the text
 * view itself, which shows a white "B" centred at half the width. setColor and setSelected both
 * redraw.
 */
package com.brarovan.views.colorpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.brarovan.managers.DisplayManager;
import com.brarovan.views.customfontviews.RobotoSlabTextView;

public class ICRoundedColorView extends RobotoSlabTextView {

	/**
	 * This border paint is static, so every instance's init reapplies the same white 1.5 dp stroke
	 * to one shared paint.
	 */
	private static Paint mColorSelectedBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final int BlackColor = 0xFF000000;

	private Paint mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public boolean mSelected = false;
	/**
	 * The colour stays 0, a fully transparent circle, until setColor is called.
	 */
	public int mColor;

	public ICRoundedColorView(Context context) {
		super(context);
		init();
	}

	public ICRoundedColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ICRoundedColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ICRoundedColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void init() {
		mBackgroundColorPaint.setStyle(Paint.Style.FILL);
		mColorSelectedBorderPaint.setStyle(Paint.Style.STROKE);
		mColorSelectedBorderPaint.setColor(Color.WHITE);
		mColorSelectedBorderPaint.setStrokeWidth(1.5f * DisplayManager.one_dp);
		setText("B");
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to the measured width, and the text size is half the width in pixels. A
		// width of 120 gives a 120 by 120 view with 60 px text.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		setMeasuredDimension(measuredWidth, measuredWidth);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, measuredWidth / 2.0f);
	}

	/**
	 * A new colour always drops the selected state.
	 */
	public void setColor(int color) {
		mSelected = false;
		mColor = color;
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		mSelected = selected;
		invalidate();
	}

    @Override
	protected void onDraw(Canvas canvas) {
		// The centre x is reused as the centre y, which relies on the square size from onMeasure.
		// A 120 px view gives a centre at 60 and a radius of 40, and the selection ring is drawn 3
		// dp further out.
		int xPos = getWidth() / 2;
		int radius = getWidth() / 3;
		// Only exactly 0xFF000000 takes this path. Near-black colours still get a filled circle.
		if (mColor ==  BlackColor) {
			super.onDraw(canvas);
		} else {
			mBackgroundColorPaint.setColor(mColor);
			canvas.drawCircle(xPos, xPos, radius, mBackgroundColorPaint);
		}
		if (mSelected) {
			canvas.drawCircle(xPos, getHeight() / 2.0f, radius + 3 * DisplayManager.one_dp, mColorSelectedBorderPaint);
		}
	}
}
