package com.brarovan.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.brarovan.views.editorhandlingviews.ICImageView;
import com.ixvivio.Utils.Util;

/**
 * ICImageView that tells a tutorial listener whether the user scrolled or zoomed, and reports
 * touches and cross clicks during reorder.
 */
public class TutorialImageView extends ICImageView
{
	private TutorialGestureListener mTGestureListener;
	/**
	 * Set once a scroll or scale is accepted. Nothing here clears them, so every later lift
	 * reports again.
	 */
	private boolean 				mViewZoomed = false;
	private boolean 				mViewScrolled = false;

	public TutorialImageView(Context context)
	{
		super(context);
	}

	public TutorialImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TutorialImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setTutorialGestureListener(TutorialGestureListener _gestureListener)
	{
		mTGestureListener = _gestureListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		/** Let super handle the touch/gesture events but if any activity is going on
		 * which is required to finish first, check on that and then call super class action
		 * this particular case is related to reorder contours
		 * */
		boolean result;

		// state 12 is the reorder state
		if (mCurrentState == STATE_REORDER_MODE)
		{
			// In reorder, the listener hears about the touch before super handles it.
			if (mTGestureListener!=null)
				mTGestureListener.onViewTouchedInReorder();

			result = super.onTouchEvent(event);
		}
		else
		{
			// Handling it in this class as we are interested in knowing
			// if the gesture was scroll or zoom so just up the hierarchy here
			// and do the calculations in the actuall event callbacks
			// that we have exposed here
			result = super.onTouchEvent(event);

			/** Report the gesture once the finger is lifted */
			if (result)
			{
				// Reported only on finger lift and only if super consumed the event. If both
				// gestures happened, scroll wins over zoom.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (mTGestureListener != null)
					{
						if (mViewScrolled)
							mTGestureListener.onViewScrolled();
						else if (mViewZoomed)
							mTGestureListener.onViewZoomed();
					}
					// Each gesture is reported once; the next one starts unflagged.
					mViewScrolled = false;
					mViewZoomed = false;
				}
			}
		}
		return result;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Flag only scrolls that super accepted.
		if (super.onScroll(e1, e2, distanceX, distanceY))
		{
			mViewScrolled = true;
		}
		else
			return false;

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		if(super.onScaleBegin(detector))
		{
			mViewZoomed = true;
		}
		else
			return false;

		return true;
	}

	@Override
	protected void onCrossClicked()
	{
		if (mTGestureListener!=null)
			mTGestureListener.onCrossClickedInReorder();
	}

	public void onReleaseBitmaps()
	{
		if (mPhotoBitmap != null)
			Util.recycleBitmap(mPhotoBitmap);
	}

	public interface TutorialGestureListener
	{
		public void onViewTouchedInReorder();
		public void onViewScrolled();
		public void onViewZoomed();
		public void onCrossClickedInReorder();
	}
}
