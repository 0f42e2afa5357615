package com.brarovan.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Hosts several sticker views, keeps them in a list and can draw them all onto an output canvas.
 * Touch handling stays off until setHandleTouch(true). While it is on, a down event selects the
 * first listed sticker whose content rect contains the point. That sticker is raised in the view
 * hierarchy, moved to the front of the list and made focusable, and normal dispatch then delivers
 * the gesture. Stickers are added through addStickerView, which wires in a delete listener so a
 * deleted sticker leaves both the layout and the list.
 */
public class MultipleStickerLayout extends RelativeLayout {

    /**
     * The order matters: hit testing and canvas drawing both walk this list from index 0.
     */
    private ArrayList<StickerView> mStickers;
    private boolean mDoHandleTouch;

    StickerView.OnStickerDeleteListener mOnStickerDeleteListener = new StickerView.OnStickerDeleteListener(){

        @Override
        public void onDelete(StickerView view) {
            // Removing the sticker from both the layout and the list keeps later touches and
            // drawing from reaching a deleted sticker.
            if(view != null){
                removeView(view);
                mStickers.remove(view);
            }
        }
    };

    public MultipleStickerLayout(Context context) {
        super(context);
        init();
    }

    public MultipleStickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultipleStickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MultipleStickerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called by every constructor, so the list exists and touch handling starts out disabled.
     */
    public void init(){
        mDoHandleTouch = false;
        mStickers = new ArrayList<>();
    }

    private void resetStickersFocus(){
        for(StickerView sticker : mStickers){
            sticker.setFocusable(false);
        }
    }

    public void drawOnCollageCanvas(Canvas canvas){
        if(mStickers == null || mStickers.size() == 0)
            return;

        // Maps view coordinates onto the output canvas; for example, a 1080 px canvas over a 540
        // px wide layout gives a factor of 2.0.
        final float scaleFactor = (float)canvas.getWidth()/ getWidth();

        canvas.scale(scaleFactor,scaleFactor);
        for(StickerView stickerView : mStickers){
            stickerView.drawOnCollageCanvas(canvas);
        }
        // Applying the reciprocal scale undoes the earlier one, so later drawing on the canvas
        // uses the caller's scale.
        canvas.scale(1/scaleFactor, 1/scaleFactor);
    }

    public void setHandleTouch(boolean _handleTouch){
        mDoHandleTouch = _handleTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no stickers, the event is neither consumed nor passed on to children.
        if(mStickers == null || mStickers.size() == 0)
            return false;

        boolean result = false;
        if(mDoHandleTouch){
            StickerView focussedStickerView = null;
            // Selection happens only on ACTION_DOWN; the move and up events that follow go through
            // normal dispatch.
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
                final int x = (int)ev.getX();
                final int y = (int)ev.getY();

                for(StickerView sticker : mStickers){
                    // The event coordinates are relative to this layout, so the content rects are
                    // compared in this layout's own space.
                    if(sticker.getContentRect().contains(x, y)){
                        // Focus is cleared only when a sticker is hit, so a tap on empty space
                        // keeps the current focus.
                        resetStickersFocus();
                        focussedStickerView = sticker;
                        break;
                    }
                }

                if(focussedStickerView != null){
                    focussedStickerView.bringToFront();
                    focussedStickerView.setFocusable(true);
                    // Moving the sticker to index 0 makes the last selected sticker win hit tests
                    // where stickers overlap.
                    mStickers.remove(focussedStickerView);
                    mStickers.add(0, focussedStickerView);
                }
            }
            // When touch handling is off, this returns false without dispatching to any child.
            result = super.dispatchTouchEvent(ev);
        }

        return result;
    }

    public void addStickerView(StickerView stickerView){
        this.addView(stickerView);
        stickerView.setOnStickerDeleteListener(mOnStickerDeleteListener);
        mStickers.add(stickerView);
    }




}
