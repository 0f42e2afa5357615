/*
 * Draws a horizontal slider on a black background and reports a 0–100 progress to a listener. The
 * track is thin and rounded: white from its left end to the thumb, grey after it, with a white
 * round thumb. The thumb is kept as a pixel position x. onDraw recomputes the track ends from the
 * current size through setCoordinates, so a value passed to setProgress is only turned into a
 * pixel position on the next draw. Touches move x directly, clamp it to the track, notify the
 * listener and redraw.
 */
package com.brarovan.views.editorhandlingviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brarovan.managers.DisplayManager;

public class ICSeekbar extends View {
    private int SELECTED_COLOR = 0xffffffff;
    private int UNSELECTED_COLOR = 0xff717171;
    private float x;
    private RectF leftR = new RectF(), rightR = new RectF();
    private RectF trackRect = new RectF();
    private Paint leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG), rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * min and max are the x limits of the track, inset by the thumb radius plus two pixels;
     * setCoordinates sets all of these from the view size.
     */
    private int min, max, mWidth, mHeight, trackThickness;
    private boolean mInitialized = false;
    private int mProgressValue, mRadius;
    /**
     * Set by setProgress so the next onDraw converts mProgressValue to x once the size and track
     * ends are known.
     */
    private boolean mDoSetProgressOnDraw;

    private OnSeekbarChangedListener onSeekbarChangedListener;

    public ICSeekbar(Context context) {
        super(context);
        init(context);
    }

    public ICSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ICSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ICSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        if (!mInitialized) {
            mInitialized = true;
            mDoSetProgressOnDraw = false;

            leftPaint.setStyle(Paint.Style.FILL);
            leftPaint.setStrokeWidth(1f);
            leftPaint.setStrokeJoin(Paint.Join.ROUND);
            leftPaint.setStrokeCap(Paint.Cap.ROUND);
            leftPaint.setColor(SELECTED_COLOR);
            leftPaint.setAlpha(255);

            rightPaint.setStyle(Paint.Style.FILL);
            rightPaint.setStrokeWidth(2f);
            rightPaint.setStrokeJoin(Paint.Join.ROUND);
            rightPaint.setStrokeCap(Paint.Cap.ROUND);
            rightPaint.setColor(UNSELECTED_COLOR);
            rightPaint.setAlpha(255);
        }
    }

    public void setOnSeekbarChangedListener(OnSeekbarChangedListener _onSeekbarChangeListener) {
        onSeekbarChangedListener = _onSeekbarChangeListener;
    }

    private void setCoordinates() {
        // Example: height 40 and width 240 give radius 18, min 20 and max 220.
        mRadius = (mHeight / 2) - 2;
        min = mRadius + 2;
        max = mWidth - mRadius - 2;
        trackThickness = 2 * DisplayManager.one_dp;

        trackRect.set(min, (mHeight - trackThickness) / 2, max, (mHeight + trackThickness) / 2);

        // Clamping here also pulls x back onto the track after a resize.
        if (x < min)
            x = min;

        if (x > max)
            x = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(0xff000000);

        mHeight = getHeight();
        mWidth = getWidth();
        setCoordinates();

        // Runs after setCoordinates so min and max match the current size; with min 20, max 220
        // and progress 50, x becomes 20 + 50 * 200 / 100 = 120.
        if (mDoSetProgressOnDraw) {
            mDoSetProgressOnDraw = false;
            x = min + (mProgressValue * (max - min) / 100.0f);
        }

        leftR.set(trackRect.left, trackRect.top, x, trackRect.bottom);
        rightR.set(x, trackRect.top, trackRect.right, trackRect.bottom);

        // The grey part is drawn first and the white part over it, split at x, with corners of
        // half the track thickness.
        canvas.drawRoundRect(rightR, trackThickness / 2, trackThickness / 2, rightPaint);
        canvas.drawRoundRect(leftR, trackThickness / 2, trackThickness / 2, leftPaint);

        // The thumb radius is the view-based radius divided by 1.3 and truncated, so radius 18
        // draws a 13-pixel thumb.
        canvas.drawCircle(x, (trackRect.bottom + trackRect.top) / 2, (int) (mRadius / 1.3f), leftPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = false;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                x = e.getX();
                if (x > max)
                    x = max;
                else if (x < min)
                    x = min;

            // Down and move fall through to here with no break, so the listener gets the current
            // progress on every touch event as well as on release.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onStopTracking();
                invalidate();
                handled = true;
                break;

            default:
                break;
        }

        return handled;
    }

    public int getProgress() {
        // Float division: x 120 with min 20 and max 220 gives 50. Before the first draw x, min and
        // max are all zero, so the result is NaN and the cast yields 0.
        return (int) ((x - min) * 100 / (max - min));
    }

    public void setProgress(final int progress) {
        // The conversion to x waits for onDraw, where the track ends are known; postInvalidate
        // also allows calling this off the UI thread.
        mDoSetProgressOnDraw = true;
        mProgressValue = progress;
        postInvalidate();
    }

    public float getSize() {
        return getProgress() / 100.0f;
    }

    public void onStopTracking() {
        if (onSeekbarChangedListener != null) {
            onSeekbarChangedListener.onSeekbarChanged(getProgress());
        }
    }

    public interface OnSeekbarChangedListener {
        void onSeekbarChanged(int progress);
    }
}
