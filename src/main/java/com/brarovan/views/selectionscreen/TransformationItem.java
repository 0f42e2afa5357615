package com.brarovan.views.selectionscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TransformationItem extends LinearLayout {
    public TransformationItem(Context context) {
        super(context);
    }

    public TransformationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets this view's measured size directly and re-measures each child. The raw width is passed
     * as each child's width spec, and the height as an at-most height spec.
     */
    public void setSize(int width, int height) {
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            this.getChildAt(i).measure(width, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        }
    }
}
