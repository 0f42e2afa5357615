/*
 * View with the two standard constructors that keeps a FrameCreator field; otherwise it draws and
 * handles input as a plain View does.
 */
package com.brarovan.views.editorhandlingviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixvivio.photodecorator.FrameCreator;

/**
 * Used for editing , stores frame effect currently.
 */
public class ICFramesView extends View {


    private FrameCreator frameCreator;

    public ICFramesView(Context context) {
        super(context);
    }

    public ICFramesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
