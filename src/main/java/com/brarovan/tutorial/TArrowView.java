/*
 * Strokes one arrow path, built by Arrow between two points, in white with round caps. drawArrow
 * creates a fresh Arrow from tail to head, keeps its path and turns drawing on.
 * drawArrowFromToView works out those two points from the centers of two views placed by
 * RelativeLayout margins. hide only turns drawing off and keeps the path, and setAngle reshapes
 * the head of the current Arrow, so drawArrow must run before setAngle.
 */
package com.brarovan.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvivio.brarovan.R;

public class TArrowView extends View {

	private Path mPath;
	private Paint mPaint;

	private Arrow mArrow;

	private boolean shouldDrawPath = false;

	public TArrowView(Context context) {
		super(context);
		init(context);
	}

	public TArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public TArrowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * All four constructors share this paint. The stroke is four times the one_dp dimension, so a
	 * one_dp of 2 px gives an 8 px line.
	 */
	private void init(Context context) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setStrokeWidth(4 * context.getResources().getDimension(R.dimen.one_dp));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The flag is true only between drawArrow and hide, and the path is null until the first
		// drawArrow.
		if (shouldDrawPath && mPath != null) {
			canvas.drawPath(mPath, mPaint);
		}
	}

	public void drawArrow(int x0, int y0, int x1, int y1) {
		mArrow = new Arrow();

		// Tail goes in before head, and each setter rebuilds the Arrow's path, so the path read
		// afterward uses both points.
		mArrow.setTail(x0, y0);
		mArrow.setHead(x1, y1);

		mPath = mArrow.getPath();
		shouldDrawPath = true;
		invalidate();
	}

	public void drawArrowFromToView(View from, View to) {

		RelativeLayout.LayoutParams fromLayoutParams = (RelativeLayout.LayoutParams) from.getLayoutParams();
		RelativeLayout.LayoutParams toLayoutParams = (RelativeLayout.LayoutParams) to.getLayoutParams();

		// Each point is the view's margin plus half its size, so a left margin of 100 and a width
		// of 50 give x = 125.
		final int x0 = fromLayoutParams.leftMargin + from.getWidth() / 2;
		final int y0 = fromLayoutParams.topMargin + from.getHeight() / 2;

		final int x1 = toLayoutParams.leftMargin + to.getWidth() / 2;
		final int y1 = toLayoutParams.topMargin + to.getHeight() / 2;

		drawArrow(x0, y0, x1, y1);
	}

	public void hide() {
		// A redraw is requested only when the arrow was visible.
		if (shouldDrawPath) {
			shouldDrawPath = false;
			invalidate();
		}
	}

	/**
	 * The angle in degrees tilts the head's first line away from the curve's end direction, and
	 * the second line sits 90 degrees past it.
	 */
	public void setAngle(final int angle) {
		mArrow.setAngle(angle);
		// The arrow builds a new path on every change
		mPath = mArrow.getPath();
		invalidate();
	}

}
