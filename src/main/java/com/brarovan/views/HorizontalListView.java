/*
 * Lays out adapter items left to right as squares whose side equals the list's height, and creates
 * only the items that cross the visible window. All movement goes through mCurrentX: drags, flings
 * and scrollTo change it and request a layout. onLayout then clamps it, recycles the children that
 * left the window, adds the ones that entered and places them all. Touches are always taken from
 * the children and fed to a GestureDetector, which turns a tap into performItemClick for the child
 * under the finger.
 */
package com.brarovan.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

/**
 * Horizontal strip of adapter views, each a square as tall as the list. Scrolls and flings;
 * views that leave the screen are handed back to the adapter as convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Scroll offset in px: the list x that sits at the left edge. */
	private int mCurrentX = 0;
	/**
	 * Largest allowed mCurrentX, recomputed on every layout from the item count and the widths. It
	 * is 0 when all items fit on screen.
	 */
	private int mMaxX = 0;
	/** Adapter position of child 0. */
	private int mFirstPosition = 0;
	/**
	 * Set on touch-down when that touch interrupted a running fling, so the tap that follows is
	 * ignored.
	 */
	private boolean mStoppedFling = false;
	/**
	 * Views removed from the layout, handed to the adapter as convertView when the next item is
	 * added.
	 */
	private final ArrayDeque<View> mRecycled = new ArrayDeque<View>();
	private final Rect mHitRect = new Rect();
	private Scroller mScroller;
	private GestureDetector mGestureDetector;

	public HorizontalListView(Context context) {
		super(context);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mGestureDetector = new GestureDetector(getContext(), mGestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// Children of the previous adapter are dropped rather than recycled, and the recycler is
		// emptied. Views built by the old adapter are therefore never passed as convertView to the
		// new one.
		removeAllViewsInLayout();
		mRecycled.clear();
		// Force-finishing the scroller makes a still-posted fling step stop on its next frame
		// instead of moving the fresh list.
		mScroller.forceFinished(true);
		mCurrentX = 0;
		mFirstPosition = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		throw new UnsupportedOperationException("setSelection is not supported");
	}

	/** Puts list x at the left edge, clamped to the scrollable range on the next layout. */
	public void scrollTo(int x) {
		mScroller.forceFinished(true);
		mCurrentX = x;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int size = getHeight();
		if (mAdapter == null || size <= 0) {
			return;
		}
		int count = mAdapter.getCount();
		// Example: 10 items, height 100 and width 350 give a content width of 1000 and an mMaxX of
		// 650.
		mMaxX = Math.max(0, count * size - getWidth());
		mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));
		// first is the item under the left edge, and end is one past the item under the right
		// edge, rounded up. With mCurrentX at 120: first = 1 and end = min(10, (120+350+99)/100) =
		// 5, so items 1 to 4 are shown.
		int first = mCurrentX / size;
		int end = Math.min(count, (mCurrentX + getWidth() + size - 1) / size);

		// Children off screen go back to the recycler; the rest stay bound to their positions.
		while (getChildCount() > 0 && (mFirstPosition < first || mFirstPosition >= end)) {
			// Children always hold consecutive positions starting at mFirstPosition, so removing
			// from the front keeps child 0 matched to mFirstPosition. The mFirstPosition >= end
			// test empties the list when the window jumped past every child.
			recycle(0);
			mFirstPosition++;
		}
		// Trims from the tail until the last child's position is below end.
		while (getChildCount() > 0 && mFirstPosition + getChildCount() > end) {
			recycle(getChildCount() - 1);
		}
		// With nothing left to reuse, on the first layout or after a jump, filling starts at
		// first.
		if (getChildCount() == 0) {
			mFirstPosition = first;
		}
		// Items revealed when the window moved back are inserted at index 0, so the children stay
		// in position order.
		while (mFirstPosition > first) {
			mFirstPosition--;
			addChild(mFirstPosition, 0);
		}
		while (mFirstPosition + getChildCount() < end) {
			addChild(mFirstPosition + getChildCount(), -1);
		}

		// Every child is measured and placed as a size x size square at its list x minus the
		// offset. For example, position 3 with mCurrentX at 120 lands at x = 180.
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = (mFirstPosition + i) * size - mCurrentX;
			child.measure(spec, spec);
			child.layout(x, 0, x + size, size);
		}
		invalidate();
	}

	private void addChild(int position, int index) {
		// poll returns null when the recycler is empty, and the adapter then creates a new view.
		// Otherwise the adapter rebinds the reused view.
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		// addViewInLayout is used because it does not request another layout from inside onLayout.
		addViewInLayout(child, index, generateDefaultLayoutParams(), true);
	}

	private void recycle(int index) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		mRecycled.offer(child);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The items are clickable and would take the touches themselves, so the list keeps them.
		return true;
	}

	/** Tells a parent pager that sideways drags scroll this list while it has room to go. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		// Example: at mCurrentX 0 only a positive direction reports true, and at mMaxX only a
		// negative one does.
		return direction > 0 ? mCurrentX < mMaxX : mCurrentX > 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	private final Runnable mFlingStep = new Runnable() {
		@Override
		public void run() {
			// Each frame reads the scroller position, lays out and reposts itself. It stops once
			// the scroller is finished, including after onDown or setAdapter force-finish it.
			if (mScroller.computeScrollOffset()) {
				mCurrentX = mScroller.getCurrX();
				requestLayout();
				postOnAnimation(this);
			}
		}
	};

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch that stops a fling is not a tap.
			mStoppedFling = !mScroller.isFinished();
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The drag is the list's now: the parent must not take it over.
			getParent().requestDisallowInterceptTouchEvent(true);
			// distanceX is the previous finger x minus the current one, so dragging left increases
			// the offset. onLayout later clamps the result.
			mCurrentX += Math.round(distanceX);
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a finger moving right lowers the offset. The 0..mMaxX
			// bounds keep the fling inside the content.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			postOnAnimation(mFlingStep);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mStoppedFling) {
				return true;
			}
			// The tap is hit-tested against each child's frame. A tap past the last item clicks
			// nothing but is still consumed.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(mHitRect);
				if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
					int position = mFirstPosition + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			return true;
		}
	};
}
