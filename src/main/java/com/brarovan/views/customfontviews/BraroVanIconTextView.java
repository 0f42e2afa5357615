/*
 * Text view that renders its text in an icon font and shows state through its text color. Each
 * constructor calls init, which loads the font from the assets on first use and keeps it in a
 * static field that every later instance reuses. Selection switches between two fixed colors.
 * animateIndefiniteProgress starts a looping color pulse and stopAnimation cancels it; the two
 * share mAnimator, which is null whenever no pulse runs.
 */
package com.brarovan.views.customfontviews;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvivio.brarovan.R;

public class BraroVanIconTextView extends TextView {

    /**
     * Running pulse animator, or null; the null value is what lets animateIndefiniteProgress build
     * a new one.
     */
    private ValueAnimator mAnimator;

    private boolean showNewBtn = false;
    private static Bitmap mNewBitmap;

    public static Typeface typeface_brarovan;


    public BraroVanIconTextView(Context context) {
        super(context);
        init(context);
    }

    public BraroVanIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BraroVanIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BraroVanIconTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Only the first call reads brarovan.ttf through the application context's assets; later calls
     * just apply the cached typeface.
     */
    public void init(Context context){
        if(typeface_brarovan==null) {
            typeface_brarovan= Typeface.createFromAsset(context.getApplicationContext().getAssets(), "brarovan.ttf");
        }
        this.setTypeface(typeface_brarovan);
    }

    public void showNewButton(){
        showNewBtn=true;
        invalidate();
    }

    /**
     * Sets the text color on every selection change, so a color set earlier, including one left by
     * the pulse, is replaced.
     */
    @Override
    public void setSelected(boolean selected){
        super.setSelected(selected);
        if(selected) {
            setTextColor(0xFFf57c00);
        }else{
            setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Does nothing while an animator exists, so repeated calls never stack pulses. The color runs
     * from opaque white to R.color.selected_color in 300 ms and back, repeating without end, a 600
     * ms cycle.
     */
    public synchronized void animateIndefiniteProgress(){
        if(mAnimator==null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                ObjectAnimator anim = ObjectAnimator.ofArgb(this, "textColor", 0xFFFFFFFF,getResources().getColor(R.color.selected_color));
                anim.setDuration(300);
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.setRepeatMode(ValueAnimator.REVERSE);
                anim.start();
                mAnimator = anim;
            }
            else {
                // ofArgb is used only from Lollipop on; here a plain ValueAnimator with an
                // ArgbEvaluator computes the color and the listener applies it.
                ValueAnimator anim = new ValueAnimator();
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.setRepeatMode(ValueAnimator.REVERSE);
                anim.setIntValues(0xFFFFFFFF,getResources().getColor(R.color.selected_color));

                anim.setEvaluator(new ArgbEvaluator());
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Skips the update once stopAnimation has cleared the field; exceptions
                        // from applying the color are swallowed.
                        if(mAnimator!=null) {
                            try {
                                setTextColor((Integer) valueAnimator.getAnimatedValue());
                            }catch (Exception e){}
                        }
                    }
                });
                anim.setDuration(300);
                anim.start();

                mAnimator=anim;
            }
        }
    }

    /**
     * Both branches clear mAnimator so the next animateIndefiniteProgress call starts afresh; the
     * text keeps whatever color the last frame set.
     */
    public void stopAnimation(){
        if(mAnimator!=null){
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mAnimator.cancel();
                mAnimator=null;
            }
            else{
                try {
                    mAnimator.cancel();
                    mAnimator.removeAllUpdateListeners();
                    mAnimator.end();
                }
                catch (Exception e){}

                mAnimator=null;
            }
        }
    }
}
