/*
 * ImageView for the photo grid cells that holds the position given through setPosition. Only a
 * code constructor exists, so cells are created in code.
 */
package com.brarovan.views.selectionscreen;

import android.content.Context;
import android.widget.ImageView;

/**
 * A cell of the photo grid. It stays non-clickable so the GridView's item clicks reach the grid.
 */
public class CustomImageView extends ImageView {

    private int position;

    public CustomImageView(Context context) {
        super(context);
    }

    public void setPosition(int _position) {
        position = _position;
    }
}
