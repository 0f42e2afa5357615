/*
 * Creations page fragment; it sets its own tag, and its title is always CREATIONS whatever
 * setTitle was given.
 */
package com.brarovan.fragments;

public class CreationsFragment extends BaseFragment {
    public static final String TAG = "CreationsFragment";

    public CreationsFragment() {
        super();
        mICTag = TAG;
    }


    @Override
    public String getTitle() {
        return "CREATIONS";
    }
}
