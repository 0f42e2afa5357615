/*
 * setImageBitmap wraps each new bitmap in the project's RoundedDrawable and keeps it in mDrawable
 * for drawing the final collage. The drawable is then handed to the parent for display. The
 * orientation field is only stored here; HighlightImageViewer, for one, reads it when undoing the
 * rotation.
 */
package com.brarovan.views.roundedimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * makeramen's RoundedImageView with the members the collage viewers use: the photo's orientation
 * and the drawable that the final collage is drawn from.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    // rotation of the photo in degrees: 0, 90, 180 or 270
    protected int orientation;

    // the project's RoundedDrawable for the bitmap set last, or null
    protected Drawable mDrawable;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // makeramen keeps a RoundedDrawable as given and applies its radius, scale type and tile
        // modes to it.
        mDrawable = bm == null ? null : new RoundedDrawable(bm);
        // With a null bitmap, both mDrawable and the displayed image are cleared.
        super.setImageDrawable(mDrawable);
    }
}
