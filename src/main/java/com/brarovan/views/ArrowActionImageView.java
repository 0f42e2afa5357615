/*
 * An ImageView that keeps an expanded or contracted flag and reports each change to an optional
 * callback; toggleExpansion flips the flag through setExpanded, so toggles notify too.
 */
package com.brarovan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ArrowActionImageView extends ImageView{

	public interface ArrowActionImageViewCallback
	{
		public void onExpanded();
		public void onContracted();
	}

	private Paint linePaint;

	private boolean isExpanded = false;

	/**
	 * Public and may stay null, in which case calls only update the flag.
	 */
	public ArrowActionImageViewCallback callback;

	public ArrowActionImageView(Context context) {
		super(context);
		init();
	}

	public ArrowActionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ArrowActionImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ArrowActionImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Called by every constructor; sets up an anti-aliased mid-grey paint.
	 */
	public void init()
	{
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.argb(255, 120, 120, 120));
	}

	/**
	 * The callback fires on every call, even when the state does not change: calling
	 * setExpanded(true) twice calls onExpanded twice.
	 */
	public void setExpanded(boolean doExpand)
	{
		isExpanded = doExpand;
		if(doExpand)
		{
			if(callback != null)
			{
				callback.onExpanded();
			}
		}
		else
		{
			if(callback != null)
			{
				callback.onContracted();
			}
		}
	}

	public void toggleExpansion()
	{
		if(isExpanded)
		{
			setExpanded(false);
		}
		else
		{
			setExpanded(true);
		}
	}

}
