/*
 * Shows a movable, resizable text label on a rounded background, with a close icon at its
 * top-right corner, and can paint a scaled copy of itself onto another canvas. Position, wrapping
 * width and the two paints are the shared state: onDraw lays the text out through TextRect from
 * them and rebuilds the background, close and touch rectangles that onTouchEvent later hit-tests.
 * Single-finger drags reach onScroll through the gesture detector and move the position, pinches
 * reach onScale through the scale detector and change the wrapping width, and a tap on the
 * background calls the stored click listener. saveInstance and restoreInstance carry the same
 * state through a Bundle.
 */
package com.brarovan.views.editorhandlingviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import com.brarovan.managers.DisplayManager;
import com.ixvivio.Utils.TextRect;
import com.ixvivio.brarovan.R;

public class TagView extends TextView implements ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnGestureListener {
    /**
     * The placeholder text is static, one string from resources shared by every TagView. The
     * wrapping width and text size belong to each tag.
     */
    private float maxTextWrappingWidth = 400;
    /**
     * Each init reloads this from resources; drawOnCollageCanvas compares the text against it so
     * an unedited tag is left out of the collage.
     */
    private static String default_text = "Hey, Tap Me To Write Text";
    /**
     * The setters and restoreInstance rebuild background_color with background_alpha in its top
     * byte before giving it to mPaint, which keeps its default colour until one of them runs.
     */
    private int background_alpha = 255, background_color = 0x00000000;
    private float textSize = 20;
    private TextPaint mTextPaint = new TextPaint();
    private TextRect tRect;
    private String text;
    private AssetManager assets;
    private Bitmap crossBitmap;
    private GestureDetectorCompat gd;
    private ScaleGestureDetector sgd;
    private int padding = 20, roundness = 5, crossBitmapWidth,
            crossBitmapHeight, distance = 20;
    private float curX, curY;
    Paint mPaint = new Paint();
    /**
     * All three rectangles are recomputed in onDraw, so touch tests use the geometry of the last
     * frame and match nothing before the first one.
     */
    private RectF textWrappingRect, textWrappingTouchRect;
    private RectF crossRect;
    /**
     * When false, single-finger events outside the touch area and all multi-finger events are left
     * to other views.
     */
    private boolean handletouch = false;
    private View.OnClickListener mOnTapListener;

    public TagView(Context context) {
        super(context);

        if (!isInEditMode()) {
            init(context);
        }
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            init(context);
        }
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            init(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public void init(Context context) {
        crossRect = new RectF();
        textWrappingRect = new RectF();
        textWrappingTouchRect = new RectF();
        // Sentinel: position gets centered on the first draw
        curY = Integer.MIN_VALUE + 1;
        curX = Integer.MIN_VALUE + 1;
        Resources res = context.getResources();

        maxTextWrappingWidth = DisplayManager.getMaxTextWrappingWidth();
        padding = (int) res.getDimension(R.dimen.text_padding);
        roundness = DisplayManager.getDefaultTextRoundness();
        textSize = (int) res.getDimension(R.dimen.minimum_text_size);
        distance = (int) res.getDimension(R.dimen.text_padding);
        crossBitmap = DisplayManager.mCrossBitmap;
        crossBitmapWidth = crossBitmap.getWidth();
        crossBitmapHeight = crossBitmap.getHeight();

        sgd = new ScaleGestureDetector(context, this);
        gd = new GestureDetectorCompat(context, this);

        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(0xffffffff);
        tRect = new TextRect(mTextPaint);
        assets = context.getAssets();
        default_text = getResources().getString(R.string.default_tag_text);
        text = default_text;
        mTextPaint.setTypeface(Typeface.createFromAsset(assets, "fonts/font1.ttf"));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        setHighlightColor(Color.TRANSPARENT);
    }

    public void doHandleTouch(boolean _handleTouch) {
        handletouch = _handleTouch;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mOnTapListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInEditMode()) {
            // prepare gets the wrapping width and view height and returns the text height; the
            // wrapped width is read right after, and both size the background box.
            int tHeight = tRect.prepare(text, (int) maxTextWrappingWidth,
                    getHeight());

            int tWidth = tRect.getWrappedWidth();

            // Only a tag that has never been placed is centred; restoreInstance and onScroll
            // replace the sentinel.
            if (curX == Integer.MIN_VALUE + 1) {
                curY = (getHeight() - tHeight) / 2;
                curX = (getWidth() - tWidth) / 2;
            }

            // Horizontal padding is full and vertical is half: padding 20, curX 100, curY 200,
            // width 150 and height 40 give a box from 80 to 270 across and 190 to 250 down.
            textWrappingRect.left = curX - padding;
            textWrappingRect.top = curY - (padding >> 1);
            textWrappingRect.right = curX + tWidth + padding;
            textWrappingRect.bottom = curY + tHeight + (padding >> 1);

            // Left plus width is the right edge, so the icon is centred on it and raised by three
            // quarters of its height; a 40-pixel icon on the box above spans 250 to 290 across and
            // 170 to 210 down.
            crossRect.left = textWrappingRect.left + textWrappingRect.width()
                    - (crossBitmapWidth / 2);
            crossRect.top = curY - (3 * crossBitmapHeight / 4);
            crossRect.bottom = crossRect.top + crossBitmapHeight;
            crossRect.right = crossRect.left + crossBitmapWidth;

            canvas.drawRoundRect(textWrappingRect, roundness, roundness, mPaint);

            textWrappingTouchRect.left = textWrappingRect.left - distance;
            textWrappingTouchRect.right = textWrappingRect.right + distance;
            textWrappingTouchRect.bottom = textWrappingRect.bottom + distance;
            textWrappingTouchRect.top = textWrappingRect.top - distance;

            tRect.draw(canvas, (int) curX, (int) curY);

            canvas.drawBitmap(crossBitmap, crossRect.left, crossRect.top, null);
        }
    }

    public void drawOnCollageCanvas(Canvas canvas) {
        if (getVisibility() != View.INVISIBLE && getVisibility() != View.GONE) {
            // Empty text or the untouched placeholder draws nothing, and the close icon is never
            // drawn here.
            if (text != null && text.length() != 0 && !text.contentEquals(default_text)) {
                // Sizes and position are multiplied by the screen factor to map view pixels onto
                // the target canvas, so factor 2 turns size 20 at curX 100 into size 40 at x 200.
                // A fresh paint and TextRect leave the on-screen layout alone, while mPaint
                // supplies the background colour unchanged.
                float screenFactor = DisplayManager.getScreenFactor();
                float _textSize = textSize * screenFactor;
                float _roundness = roundness * screenFactor;
                int _padding = (int) (padding * screenFactor);

                TextPaint tPaint = new TextPaint();
                tPaint.setColor(mTextPaint.getColor());
                tPaint.setTypeface(mTextPaint.getTypeface());
                tPaint.setTextSize(_textSize);

                RectF _textWrappingRect = new RectF();
                TextRect _tRect = new TextRect(tPaint);

                int tHeight = _tRect.prepare(text,
                        (int) (maxTextWrappingWidth * screenFactor), canvas.getHeight());

                int tWidth = _tRect.getWrappedWidth();
                float _curX = curX * screenFactor;
                float _curY = curY * screenFactor;

                _textWrappingRect.left = _curX - _padding;
                _textWrappingRect.top = _curY - (_padding >> 1);
                _textWrappingRect.right = tWidth + _curX + _padding;
                _textWrappingRect.bottom = tHeight + _curY + (_padding >> 1);

                canvas.drawRoundRect(_textWrappingRect, _roundness, _roundness, mPaint);
                _tRect.draw(canvas, (int) _curX, (int) _curY);
            }
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    public void setTextSize(float size) {
        textSize = size;
        // The size goes straight to the paint in pixels, bypassing TextView's own unit handling.
        mTextPaint.setTextSize(size);
        // Styling calls make a tag hidden by the close icon visible again.
        if (getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        if (getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);
        // Weighted brightness of the red, green and blue bytes: 0xff202020 gives 32 and gets a
        // white background, text above 200 gets black, and values in between leave the background
        // as it is.
        double luminance = (0.2126 * ((color >> 16) & 0xff))
                + (0.7152 * ((color >> 8) & 0xff))
                + (0.0722 * (color & 0xff));

        if (luminance < 56) {
            // Goes through the override below, so the current background alpha is kept.
            setBackgroundColor(0xffffffff);
        }

        else if (luminance > 200) {
            setBackgroundColor(0xff000000);
        }

        invalidate();
    }

    public void setBackgroundTransparency(int transparency) {
        this.background_alpha = transparency;
        // Replaces only the alpha byte: 128 on 0xff000000 gives 0x80000000.
        background_color = (background_alpha << 24) | (0x00FFFFFF & background_color);

        mPaint.setColor(background_color);

        if (getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);

        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only the low three bytes of the colour are used; its own alpha gives way to
        // background_alpha.
        background_color = (background_alpha << 24) | (0x00FFFFFF & color);

        mPaint.setColor(background_color);

        if (getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);

        invalidate();
    }

    public void setFont(String font_relative_path) {
        if (assets != null) {
            mTextPaint.setTypeface(Typeface.createFromAsset(assets, "fonts/"
                    + font_relative_path));

            if (getVisibility() != View.VISIBLE)
                setVisibility(View.VISIBLE);

            invalidate();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    // A press on the close icon hides the tag with GONE, which also keeps it out
                    // of drawOnCollageCanvas.
                    if (crossRect.contains(event.getX(), event.getY())) {
                        setVisibility(View.GONE);
                        return true;
                    }
            }

            // Single-finger events inside the touch area go to the gesture detector regardless of
            // handletouch.
            if (textWrappingTouchRect.contains(event.getX(), event.getY())) {
                gd.onTouchEvent(event);
                return true;
            }
        }

        if (!handletouch)
            return false;

        // Pinches feed the scale detector and so onScale; single-finger events outside the touch
        // area can still drag the tag through onScroll.
        if (event.getPointerCount() > 1) {
            sgd.onTouchEvent(event);
        } else {
            gd.onTouchEvent(event);
        }

        return true;

    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector sgd) {
        // The width is kept as a float, so a slow pinch of many factors just above one still
        // grows it: 400 at factor 1.001 becomes 400.4.
        maxTextWrappingWidth *= sgd.getScaleFactor();
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector _sgd) {
        // Returning true lets the scale detector go on to deliver onScale.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // onTouchEvent ignores the detector's return value, so returning false here does not stop
        // scroll or tap detection.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll distances are previous minus current position, so subtracting moves the tag with
        // the finger. The position is a float, so moves under one pixel add up.
        curX -= distanceX;
        curY -= distanceY;
        invalidate();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Only the background box counts, not the wider touch area; the listener stored by
        // setOnClickListener is called from here rather than through View's click handling.
        if (textWrappingRect.contains(e.getX(), e.getY())) {
            if (mOnTapListener != null)
                mOnTapListener.onClick(this);

            return true;
        }

        return false;
    }

    public void saveInstance(Bundle outState) {
        outState.putInt("background_alpha", background_alpha);
        outState.putInt("background_color", background_color);
        outState.putString("tag_text", text);
        outState.putFloat("text_size", textSize);
        // Position and wrapping width are stored as whole numbers, so 120.7 comes back as 120.
        outState.putInt("max_text_wrapping_width", (int) maxTextWrappingWidth);
        outState.putInt("tag_color", mTextPaint.getColor());
        outState.putInt("tag_cur_x", (int) curX);
        outState.putInt("tag_cur_y", (int) curY);
    }

    public void restoreInstance(Bundle savedInstanceState) {
        background_alpha = savedInstanceState.getInt("background_alpha");
        background_color = savedInstanceState.getInt("background_color");
        text = savedInstanceState.getString("tag_text");
        textSize = savedInstanceState.getFloat("text_size");
        // Restored coordinates replace the centring sentinel, so the tag keeps its saved place on
        // the next draw.
        curX = savedInstanceState.getInt("tag_cur_x");
        curY = savedInstanceState.getInt("tag_cur_y");
        maxTextWrappingWidth = savedInstanceState.getInt("max_text_wrapping_width");
        mTextPaint.setColor(savedInstanceState.getInt("tag_color"));
        mTextPaint.setTextSize(textSize);

        // Re-applies the saved alpha to the colour the same way the setters do, before the paint
        // is updated.
        background_color = (background_alpha << 24) | (0x00FFFFFF & background_color);

        mPaint.setColor(background_color);
        invalidate();
    }

}
