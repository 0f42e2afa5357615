/*
 * Every constructor ends in init, which creates the typeface from an asset on first use and
 * applies it. Any instance, whether built from code or XML, therefore draws in the same font.
 */
package com.brarovan.views.customfontviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws with the Roboto Slab font from the app assets.
 */
public class RobotoSlabTextView extends TextView {

    /**
     * Static so the font asset is loaded only once and then shared by every instance.
     */
    public static Typeface typeface_robotoslab;

    public RobotoSlabTextView(Context context) {
        super(context);
        init(context);
    }

    public RobotoSlabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RobotoSlabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This constructor calls a four-argument TextView constructor that exists only from Lollipop
     * on; older systems go through the other constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RobotoSlabTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        if (typeface_robotoslab == null) {
            typeface_robotoslab = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/robotoslab.ttf");
        }
        // Because init runs after the superclass constructor, this replaces any typeface set
        // through XML attributes.
        this.setTypeface(typeface_robotoslab);
    }
}
