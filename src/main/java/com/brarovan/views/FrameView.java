/*
 * Draws a numbered decorative frame through a FrameCreator built on the app's assets; frame 0 or
 * below draws nothing. When the creator finishes decoding it calls back, and the view redraws with
 * postInvalidate, which may be called from any thread. The frame number is saved to and restored
 * from a Bundle under the key "frame".
 */
package com.brarovan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.ixvivio.photodecorator.FrameCreator;
import com.ixvivio.photodecorator.FrameImpl;

public class FrameView extends View{

    private FrameCreator frameCreator;
    private int frame = 0;

    private boolean mInitialized = false;

    public FrameView(Context context) {
        super(context);

        init(context);
    }

    public FrameView(Context context, AttributeSet attrs){
        super(context, attrs);

        init(context);
    }

    public FrameView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        init(context);
    }

    public void init(Context context)
    {
        // Keeps a second creator from being built if init is called again.
        if(!mInitialized) {
            mInitialized = true;
            frameCreator = new FrameCreator(context.getAssets());
            frameCreator.setFrameInterface(new FrameImpl() {
                @Override
                public void onFrameDecoded() {
                    FrameView.this.postInvalidate();
                }
            });
        }
    }

    public void setFrame(int f){
        if(frame != f){
            frame = f;
            frameCreator.setFrame(frame);
            // A positive frame waits for the decode callback to redraw; a cleared frame redraws at
            // once so the old one disappears.
            if(frame < 1){
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        if(frame > 0){
            frameCreator.draw(canvas, getWidth());
        }
    }

    /**
     * Draws the same frame sized to the given canvas's width instead of the view's.
     */
    public void drawOnCollageCanvas(Canvas canvas) {
        if (frame >= 1) {
            frameCreator.draw(canvas, canvas.getWidth());
        }
    }

    public void recycleView()
    {
        if(frameCreator != null)
        {
            frameCreator.recycleCreator();
        }
    }

    public void saveInstance(Bundle savedInstance){
        savedInstance.putInt("frame", frame);
    }

    /**
     * A missing key reads as 0, which clears the frame.
     */
    public void restoreInstance(Bundle savedInstance){
        setFrame(savedInstance.getInt("frame"));
    }
}
