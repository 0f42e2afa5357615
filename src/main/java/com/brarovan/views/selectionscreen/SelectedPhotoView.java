/*
 * ImageView that draws a cross icon in its top-right corner and reports taps on an area around
 * that icon to a listener. The icon bitmap is static, decoded once and shared by every instance.
 */
package com.brarovan.views.selectionscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brarovan.photos.PhotoObject;
import com.ixvivio.brarovan.R;

public class SelectedPhotoView extends ImageView{
    /**
     * Shared by all instances; the first init decodes it and nothing here resets it.
     */
    public static Bitmap crossBitmap;

    public PhotoObject photoObject;

    public SelectedPhotoView(Context context) {
        super(context);
        init();
    }

    public SelectedPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectedPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //-----------------------------------------------------------//
    // SETUP STUFF

    public void init(){
        if( crossBitmap == null ) {
            crossBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cross_white_black);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Places the icon's right edge on the view's right edge and its top on the view's top.
        canvas.drawBitmap(crossBitmap, canvas.getWidth() - crossBitmap.getWidth(), 0, null);
    }

      //-----------------------------------------------------------//
     // LISTENING STUFF

    private View.OnClickListener onCrossClickedListener;
    public void setOnCrossClickedListener(View.OnClickListener _onCrossClickedListener )
    {
        onCrossClickedListener = _onCrossClickedListener;
    }
    /**
     * The hit area runs from twice the icon width left of the right edge to one icon width past
     * it, and from one icon height above the top to two icon heights down. With a 200 px wide view
     * and a 40x40 icon, x must lie between 120 and 240 and y between -40 and 80. A down inside the
     * area returns true, so the view receives the rest of the gesture. Any other down returns
     * false, and Android then stops delivering that gesture, so the listener fires only when both
     * down and up land in the area.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if( event.getAction() == MotionEvent.ACTION_DOWN ) {
            float x = event.getX();
            float y = event.getY();
            if( x < ( getWidth() + crossBitmap.getWidth() ) && x > ( getWidth() - crossBitmap.getWidth() * 2 ) && y > ( -crossBitmap.getHeight() ) && y < ( crossBitmap.getHeight() * 2 ) ) {
                return true;
            }
        }
        else if( event.getAction() == MotionEvent.ACTION_UP ) {
            float x = event.getX();
            float y = event.getY();
            if( x < ( getWidth() + crossBitmap.getWidth() ) && x > ( getWidth() - crossBitmap.getWidth() * 2 ) && y > ( -crossBitmap.getHeight() ) && y < ( crossBitmap.getHeight() * 2 ) ) {
                if( onCrossClickedListener != null ) {
                    onCrossClickedListener.onClick( this );
                }
            }
        }
        else if( event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            if( x < ( getWidth() + crossBitmap.getWidth() ) && x > ( getWidth() - crossBitmap.getWidth() * 2 ) && y > ( -crossBitmap.getHeight() ) && y < ( crossBitmap.getHeight() * 2 ) ) {
                return false;
            }
        }
        return false;
    }
}
