/*
 * Base fragment that gives each page a tag, an upper-cased title, a hook for image-view selection,
 * a listener lookup by name that returns null unless overridden, and an edited flag that starts
 * true and is cleared once a collage is saved.
 */
package com.brarovan.fragments;

import android.support.v4.app.Fragment;

import com.brarovan.views.editorhandlingviews.ICImageView;

public abstract class BaseFragment extends Fragment {

    /**
     * Subclasses overwrite this in their constructors.
     */
    public String mICTag = "BaseFragment";
    protected boolean isObjectEdited = true;
    private String mTitle;
    private int index;

    public BaseFragment() {
    }

    public void setIndex(int i) {
        index = i;
    }

    public void setTitle(String title) {
        // The title is stored upper-cased. A null title stays null, and getTitle then reports
        // "UNTITLED".
        this.mTitle = title != null ? title.toUpperCase() : title;
    }

    public String getTitle() {
        return mTitle == null ? "UNTITLED" : mTitle;
    }

    public void onImageViewSelected(ICImageView icImageView) {
    }

    /**
     * LayoutsFragment uses this to find its listener by name.
     */
    public Object fetchListenerRegisteredWithString(String listenerName) {
        return null;
    }

    public void onCollageSaved(){
        isObjectEdited = false;
    }

    public boolean isObjectEdited(){
        return isObjectEdited;
    }



}
