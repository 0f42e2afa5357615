/*
 * The sticker's bitmap is always drawn through mMatrix. The matrix starts as a centred scale set
 * on the first layout. After that, touch changes it: postTranslate for drags, and postScale with
 * postRotate about the current bounds centre for pinches. Focus, set from outside through
 * setFocusable, controls both the frame and cross drawing and whether touches are taken. That way
 * only the focused sticker among the stacked full-size views responds. drawOnCollageCanvas reuses
 * the same matrix, so the saved image matches the screen. A bitmap must be set before the first
 * layout or draw.
 */
package com.brarovan.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brarovan.managers.DisplayManager;

/**
 * One sticker bitmap placed by mMatrix inside a view that fills its MultipleStickerLayout, so view
 * coordinates are layout coordinates. While focused it shows a frame and a delete cross at the
 * top-right corner, and one finger drags it while two fingers scale and rotate it about its centre.
 */
public class StickerView extends View {

    /**
     * DELETE means the press began on the cross and waits for a release there. ZOOM is entered on
     * a second finger unless deleting, and left when a finger lifts.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ZOOM = 2, MODE_DELETE = 3;

    private Bitmap mBitmap;
    private Bitmap mCrossBitmap;
    private Matrix mMatrix = new Matrix();
    private Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mFramePath = new Path();
    private RectF mCrossRect = new RectF();
    // Corners of the bitmap (left-top, right-top, right-bottom, left-bottom) mapped by mMatrix.
    private float[] mCorners = new float[8];
    /**
     * setWaterMark clears this, so a new bitmap is scaled and centred afresh and any earlier drag,
     * zoom or rotation is replaced.
     */
    private boolean mPlaced = false;
    private int mMode = MODE_NONE;
    /**
     * Values from the previous event, so each MOVE applies only the change since then.
     */
    private float mLastX, mLastY, mLastDistance, mLastAngle;
    private OnStickerDeleteListener mOnStickerDeleteListener;

    public interface OnStickerDeleteListener {
        void onDelete(StickerView view);
    }

    public StickerView(Context context) {
        super(context);
        // MultipleStickerLayout adds the view without params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Read at construction; it must already be loaded, since mapCorners and onDraw use its
        // size.
        mCrossBitmap = DisplayManager.mCrossBitmap;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(0xFFFFFFFF);
        mFramePaint.setStrokeWidth(DisplayManager.one_dp);
    }

    /**
     * The sticker is placed on the first layout, once the parent's size is known.
     */
    public void setWaterMark(Bitmap bitmap) {
        mBitmap = bitmap;
        mPlaced = false;
        // requestLayout makes onLayout run and place the new bitmap, and invalidate redraws it.
        requestLayout();
        invalidate();
    }

    public void setOnStickerDeleteListener(OnStickerDeleteListener listener) {
        mOnStickerDeleteListener = listener;
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // The frame and the cross show only while focused.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once per bitmap, so later layouts, such as a parent resize, keep the user's
        // placement instead of re-centring.
        if (!mPlaced && getWidth() > 0 && getHeight() > 0) {
            // The longer side becomes a third of the shorter side of the parent, centred. Example:
            // a 200 px sticker in a 720 px layout is scaled to 240 px and placed at 240..480.
            float scale = Math.min(getWidth(), getHeight()) / 3f / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f, (getHeight() - mBitmap.getHeight() * scale) / 2f);
            mPlaced = true;
        }
    }

    private RectF getStickerBounds() {
        RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // With rotation, mapRect gives the axis-aligned box around the turned corners, which is
        // larger than the sticker. A press just outside a rotated corner still starts a drag.
        mMatrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Maps the bitmap's corners and centres the cross on the top-right one, so it follows rotation.
     */
    private void mapCorners() {
        float[] corners = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        // mCorners ends up in view coordinates; indices 2 and 3 are the top-right corner that the
        // cross follows.
        mMatrix.mapPoints(mCorners, corners);
        mCrossRect.set(mCorners[2] - mCrossBitmap.getWidth() / 2f, mCorners[3] - mCrossBitmap.getHeight() / 2f,
                mCorners[2] + mCrossBitmap.getWidth() / 2f, mCorners[3] + mCrossBitmap.getHeight() / 2f);
    }

    /**
     * The axis-aligned bounds of the (possibly rotated) sticker, in the parent's coordinates.
     */
    public Rect getContentRect() {
        Rect rect = new Rect();
        getStickerBounds().round(rect);
        // getStickerBounds is in this view's own coordinates, so the view's position is added to
        // reach the parent's.
        rect.offset(getLeft(), getTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);

        if (isFocusable()) {
            // The frame follows the mapped corners rather than the bounds, so it turns with the
            // sticker.
            mapCorners();
            mFramePath.reset();
            mFramePath.moveTo(mCorners[0], mCorners[1]);
            mFramePath.lineTo(mCorners[2], mCorners[3]);
            mFramePath.lineTo(mCorners[4], mCorners[5]);
            mFramePath.lineTo(mCorners[6], mCorners[7]);
            mFramePath.close();
            canvas.drawPath(mFramePath, mFramePaint);
            // Drawn last and unscaled, so the cross sits above the frame and stays the same size
            // however the sticker is zoomed.
            canvas.drawBitmap(mCrossBitmap, mCrossRect.left, mCrossRect.top, null);
        }
    }

    /**
     * The canvas is already scaled from this view's size to the output size.
     */
    public void drawOnCollageCanvas(Canvas canvas) {
        // Only the bitmap is drawn, never the frame or cross, so focus does not show in the saved
        // collage.
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
    }

    private static float distance(MotionEvent event) {
        // The zoom factor is new distance over old; example: fingers moving from 100 to 150 px
        // apart scale by 1.5.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Angle of the line from pointer 0 to pointer 1. The change between events is the
        // rotation, e.g. 30 to 45 turns 15 degrees clockwise on screen, since y grows downward.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /**
     * A gesture is taken only by a focused sticker whose DOWN lands on the sticker or on the cross;
     * otherwise it goes on to the views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isFocusable()) {
                    // Returning false on DOWN means this view gets no more events of the gesture,
                    // so they pass to the views beneath.
                    return false;
                }
                mapCorners();
                // The cross is tested first because it overlaps the sticker's corner, so a press
                // there aims to delete rather than drag.
                if (mCrossRect.contains(event.getX(), event.getY())) {
                    mMode = MODE_DELETE;
                } else if (getStickerBounds().contains(event.getX(), event.getY())) {
                    mMode = MODE_DRAG;
                    mLastX = event.getX();
                    mLastY = event.getY();
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a zoom, from a drag or after an earlier zoom
                // ended. A pending delete ignores extra fingers.
                if (mMode != MODE_DELETE && event.getPointerCount() == 2) {
                    mMode = MODE_ZOOM;
                    mLastDistance = distance(event);
                    mLastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    invalidate();
                } else if (mMode == MODE_ZOOM) {
                    RectF bounds = getStickerBounds();
                    float newDistance = distance(event);
                    float newAngle = angle(event);
                    // Scale and rotation share one pivot, the bounds centre taken before either is
                    // applied.
                    mMatrix.postScale(newDistance / mLastDistance, newDistance / mLastDistance, bounds.centerX(), bounds.centerY());
                    mMatrix.postRotate(newAngle - mLastAngle, bounds.centerX(), bounds.centerY());
                    mLastDistance = newDistance;
                    mLastAngle = newAngle;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The gesture ends when a finger lifts, so the other finger does not make it jump.
                if (mMode == MODE_ZOOM) {
                    // The remaining finger then moves nothing until a second finger comes down
                    // again or a new press starts, since MOVE acts only in DRAG or ZOOM.
                    mMode = MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release must also land on the cross, so sliding off it cancels the deletion.
                // The listener must be set before a focused sticker is touched.
                if (mMode == MODE_DELETE && mCrossRect.contains(event.getX(), event.getY())) {
                    mOnStickerDeleteListener.onDelete(this);
                }
                mMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                break;
        }
        // Once DOWN was taken, every later event is claimed, so the whole gesture stays with this
        // view.
        return true;
    }
}
