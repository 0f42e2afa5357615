/*
 * Adds touch handling and a drawn highlight to the zoom viewer. onTouchEvent feeds every event to
 * a pinch detector and a gesture detector. A pinch changes mCurrentZoom within its min and max,
 * and a drag moves the bitmap by the finger distance divided by the zoom; both refresh the scroll
 * limits and redraw. The setters only store a flag or colour and invalidate, and onDrawHighlight
 * reads them on the next draw to decide whether to darken the view and whether to draw a dashed
 * border.
 */
package com.brarovan.views.maincollageimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.brarovan.managers.DisplayManager;

/**
 * Pans and pinch-zooms the photo, and draws the selection border and the reorder overlay.
 * Highlight styles: 0 draws nothing, 2 borders the selected cell, 16 is the reorder look, drawn
 * through the forced overlay and forced dashed line.
 */
public class HighlightImageViewer extends ZoomImageViewer implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    private final GestureDetector mGestureDetector = new GestureDetector(getContext(), this);
    private final ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);

    // 2, the look of the transform state that every viewer starts in (see ICImageView.setState)
    private int mHighlightStyle = 2;
    private boolean mForcedOverlay = false;
    private boolean mForcedDashedLine = false;
    private int mSelectedDashedLineColor = 0xFFFFFFFF;
    private int mUnSelectedDashedLineColor = 0xFFFFFFFF;

    /**
     * Stroke width, dash and gap are multiples of DisplayManager.one_dp, set in initPaints, so the
     * border looks the same on every screen density.
     */
    private final Paint mDashedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOverlayPaint = new Paint();

    public HighlightImageViewer(Context context) {
        super(context);
        initPaints();
    }

    public HighlightImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public HighlightImageViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        mDashedLinePaint.setStyle(Paint.Style.STROKE);
        mDashedLinePaint.setStrokeWidth(2 * DisplayManager.one_dp);
        mDashedLinePaint.setPathEffect(new DashPathEffect(new float[]{6 * DisplayManager.one_dp, 4 * DisplayManager.one_dp}, 0));
        // Translucent black: the alpha byte 0x66 lets the photo show through, darkened.
        mOverlayPaint.setColor(0x66000000);
    }

    @Override
    public void setSelected(boolean selected) {
        // Stores the inherited mSelected that onDrawHighlight reads, then redraws so the border
        // follows the selection.
        mSelected = selected;
        invalidate();
    }

    public void setHighlightStyle(int highlightStyle) {
        mHighlightStyle = highlightStyle;
        invalidate();
    }

    public void setForcedOverlay(boolean forcedOverlay) {
        mForcedOverlay = forcedOverlay;
        invalidate();
    }

    public void setForcedDashedLine(boolean forcedDashedLine) {
        mForcedDashedLine = forcedDashedLine;
        invalidate();
    }

    public void setSelectedDashedLineColor(int color) {
        mSelectedDashedLineColor = color;
        invalidate();
    }

    public void setUnSelectedDashedLineColor(int color) {
        mUnSelectedDashedLineColor = color;
        invalidate();
    }

    @Override
    protected void onDrawHighlight(Canvas canvas) {
        // Style 0 skips all drawing, even a forced overlay or a forced dashed line.
        if (mHighlightStyle == 0) {
            return;
        }
        // The save is paired with the restore at the end, so undoing the zoom and rotation does
        // not reach later drawing.
        canvas.save();
        if (mCurrentState != STATE_ENHANCE_MODE && isBitmapReady()) {
            // onDraw has rotated and zoomed the canvas for the photo; undo both, as the cross
            // does, to draw in view pixels.
            canvas.scale(1 / mCurrentZoom, 1 / mCurrentZoom);
            canvas.rotate(-orientation, mUIBounds.width / 2, mUIBounds.height / 2);
        }
        if (mForcedOverlay) {
            canvas.drawRect(0, 0, mUIBounds.width, mUIBounds.height, mOverlayPaint);
        }
        // The border is drawn when forced, or in style 2 for the selected view only. For example,
        // style 16 with a forced dashed line on an unselected view draws it in the unselected
        // colour.
        if (mForcedDashedLine || (mHighlightStyle == 2 && mSelected)) {
            mDashedLinePaint.setColor(mSelected ? mSelectedDashedLineColor : mUnSelectedDashedLineColor);
            // Insetting by half the stroke keeps the whole line inside the view instead of cutting
            // half of it at the edges.
            float inset = mDashedLinePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, mUIBounds.width - inset, mUIBounds.height - inset, mDashedLinePaint);
        }
        canvas.restore();
    }

    /**
     * Consumes every event of the gesture, so a touch-down selects the view and the lift arrives.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector runs first, so a zoom change in this event is already in mCurrentZoom
        // when onScroll divides by it.
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // finger distances are in view pixels; the position is in bitmap pixels
        moveBitmapBy(distanceX / mCurrentZoom, distanceY / mCurrentZoom);
        updateScrollableLimits();
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true is what makes the detector go on to deliver onScale for this pinch.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The per-event factor compounds over the pinch, and the clamp bounds the result. For
        // example, zoom 2.8 times 1.2 with a maximum of 3 gives 3.
        mCurrentZoom = Math.max(mMinZoom, Math.min(mMaxZoom, mCurrentZoom * detector.getScaleFactor()));
        updateScrollableLimits();
        invalidate();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down keeps the gesture detector tracking, so it later reports scrolls.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
