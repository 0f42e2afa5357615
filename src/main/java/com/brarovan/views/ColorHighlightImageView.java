/*
 * An ImageView with an integer tag and a selected flag; while selected it draws a rounded bar
 * along its bottom edge in the selected_color resource. The paint is static, so its colour is read
 * from the first instance's resources and then shared by all.
 */
package com.brarovan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brarovan.managers.DisplayManager;
import com.ixvivio.brarovan.R;

public class ColorHighlightImageView extends ImageView{

	private static Paint mHighlightPaint;
	private RectF rectF = new RectF();
	private int viewTag;

	private boolean selected = false;

	private int mPadding = 0;

	public ColorHighlightImageView(Context context) {
		super(context);
		init();
	}
	public ColorHighlightImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	public ColorHighlightImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	@TargetApi(21)
	public ColorHighlightImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	/**
	 * Applies the same padding on all four sides and sets the measured size to the size plus both
	 * paddings: 40 and 4 give 48 by 48.
	 */
	public void setSize(int sizePx, int paddingPx){
		mPadding = paddingPx;
		setPadding(mPadding, mPadding, mPadding, mPadding);

		setMeasuredDimension(sizePx + 2*mPadding, sizePx + 2*mPadding);
	}

	private void init(){
		selected = false;
		if(mHighlightPaint == null){
			mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mHighlightPaint.setColor(this.getResources().getColor(R.color.selected_color));
		}
	}

	public void setViewTag(int tag){
		viewTag = tag;
	}

	public int getViewTag(){
		return viewTag;
	}

	/**
	 * Only sets the flag and redraws; onDraw then adds the bar.
	 */
	public void setSelected(Bitmap boundary){
		selected = true;
		invalidate();
	}

	public void setUnselected(){
		selected = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(selected){
			// The bar is 3 dp tall, inset twice the padding from each side. Width 48 with padding
			// 4 gives x 8 to 40. The rect is this view's own and follows its current size.
			rectF.set(2*mPadding, getHeight() - DisplayManager.one_dp*3, getWidth() - 2*mPadding, getHeight());
			// A corner radius of half the bar height makes both ends fully round.
			canvas.drawRoundRect(rectF, rectF.height()/2, rectF.height()/2, mHighlightPaint);
		}
	}
}
