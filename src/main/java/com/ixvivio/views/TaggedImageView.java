/*
 * An ImageView that carries an integer tag and a background colour alongside its image. setColor
 * both stores the colour and paints it as the background, so getColor reports the last colour set
 * through this class. setSize forces the measured size directly.
 */
package com.ixvivio.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TaggedImageView extends ImageView {

    private boolean touched;
    private int tag;
    private int color;

    public TaggedImageView(Context context) {
        super(context);
        touched = false;
    }

    public TaggedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touched = false;
    }

    public TaggedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touched = false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TaggedImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void setSize(int width, int height) {
        // A later measure pass replaces these values.
        setMeasuredDimension(width, height);
    }

    public void setSize(int dimension) {
        setMeasuredDimension(dimension, dimension);
    }

    /**
     * Stored in its own field, separate from View's setTag and getTag.
     */
    public void setViewTag(int _tag) {
        tag = _tag;
    }

    public int getViewTag() {
        return tag;
    }

    public void setColor(int _color) {
        color = _color;
        setBackgroundColor(color);
    }

    public int getColor() {
        return color;
    }


}
