/*
 * Turns the drawn image without changing the view's bounds or touch area. onDraw rotates the
 * canvas about the view's centre, lets the normal ImageView drawing run, and then restores the
 * canvas. The angle is read once from XML and can be changed later, which triggers a redraw.
 */
package com.brarovan.tutorial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvivio.brarovan.R;

/**
 * ImageView whose content is drawn turned by an angle in degrees about the view's centre. The
 * angle comes from the optional orientation attribute or from setRotationAngle.
 */
public class TutorialRotatedImageView extends ImageView {

    private int mRotationAngle;

    /**
     * Created from code, the angle keeps its default of 0 until setRotationAngle is called.
     */
    public TutorialRotatedImageView(Context context) {
        super(context);
    }

    public TutorialRotatedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialRotatedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.TutorialRotatedImageView);
        mRotationAngle = t.getInteger(R.styleable.TutorialRotatedImageView_orientation, 0);
        t.recycle();
    }

    public void setRotationAngle(int degrees) {
        mRotationAngle = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save/restore pair keeps the rotation from reaching anything drawn after this view.
        // For example, 90 degrees on a 200x100 view turns the content about (100, 50).
        canvas.save();
        canvas.rotate(mRotationAngle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
