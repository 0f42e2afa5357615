/*
 * While reorder is on, a touch-down on a loaded cell starts a drag, and each move redraws a
 * half-transparent copy of that cell following the finger. Lifting over a different cell asks the
 * dragged cell to swap bitmaps with it. setHandleTouch switches this on or off and drops any drag
 * in progress. The finger position and grab offset are kept between events so that dispatchDraw
 * can place the copy.
 */
package com.brarovan.views.maincollageimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brarovan.views.editorhandlingviews.ICImageView;

/**
 * Holds the collage's ICImageViews. While reorder is on, a photo dragged from one cell and dropped
 * on another trades places with it. It never intercepts, so the cells still get their own touches
 * (the cross); a loaded cell in reorder state turns down the touch-down, which then lands here.
 */
public class ReorderHandlerLayout extends RelativeLayout {

    /**
     * When false, touches get the plain RelativeLayout handling and no drag is tracked.
     */
    private boolean mDoHandleTouch;

    // cell being dragged, or null
    private ICImageView mDraggedView;
    // finger position, and the finger's offset inside the dragged cell
    private float mTouchX, mTouchY, mOffsetX, mOffsetY;

    public ReorderHandlerLayout(Context context) {
        super(context);
    }

    public ReorderHandlerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleTouch(boolean _handleTouch) {
        mDoHandleTouch = _handleTouch;
        mDraggedView = null;
        invalidate();
    }

    private ICImageView getImageViewAt(float x, float y) {
        // The search starts from the last child, which is drawn on top, so overlapping cells
        // resolve to the visible one. Every child must be an ICImageView, or the cast throws.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Right and bottom edges are exclusive, so a point on a shared border belongs to one
            // cell only.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return (ICImageView) child;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDoHandleTouch) {
            return super.onTouchEvent(event);
        }

        mTouchX = event.getX();
        mTouchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ICImageView touched = getImageViewAt(mTouchX, mTouchY);
                if (touched == null || !touched.isImageLoaded()) {
                    // Returning false on down means the rest of this gesture is not delivered
                    // here.
                    return false;
                }
                mDraggedView = touched;
                // This offset keeps the grabbed point of the cell under the finger, instead of
                // jumping the copy's corner to it.
                mOffsetX = mTouchX - mDraggedView.getLeft();
                mOffsetY = mTouchY - mDraggedView.getTop();
                break;

            case MotionEvent.ACTION_UP:
                ICImageView target = getImageViewAt(mTouchX, mTouchY);
                // A drop on the same cell or outside every cell does nothing.
                if (mDraggedView != null && target != null && target != mDraggedView) {
                    mDraggedView.onInterchangeBitmapWithImageView(target);
                }
                mDraggedView = null;
                break;

            case MotionEvent.ACTION_CANCEL:
                mDraggedView = null;
                break;
        }
        // ACTION_MOVE has no case of its own: the position stored above plus this redraw is what
        // moves the copy.
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDraggedView != null) {
            // a translucent copy of the dragged cell under the finger
            canvas.saveLayerAlpha(null, 128);
            canvas.translate(mTouchX - mOffsetX, mTouchY - mOffsetY);
            // The clip limits the copy to the cell's own size.
            canvas.clipRect(0, 0, mDraggedView.getWidth(), mDraggedView.getHeight());
            mDraggedView.draw(canvas);
            canvas.restore();
        }
    }
}
