/*
 * ImageView that only carries a PhoneAlbum reference. It has just the XML constructor, so it can
 * be inflated from a layout but not built with a Context alone.
 */
package com.brarovan.views.selectionscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brarovan.photos.PhoneAlbum;

/**
 * Album cover in the album list; the list stores the album here so the click listener can find it.
 */
public class AlbumItemView extends ImageView {

    public PhoneAlbum album;

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
