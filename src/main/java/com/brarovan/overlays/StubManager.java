/*
 * Controls one view that lives behind a ViewStub: it inflates the stub once by its id, then finds
 * the view by its inflated id, and shows or hides it with 300 ms ObjectAnimators. Animations
 * either fade alpha or move translationX/translationY between hidden and shown offsets stored by
 * setHiddenPositions and setShownPositions, which stay 0 until set. show and hide record the
 * requested state in isShowing before animating, and the fade-out listener reads it when it ends,
 * so a show issued during a fade-out keeps the view visible. Fade-in also moves the view to the
 * shown Y offset.
 */
package com.brarovan.overlays;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

public class StubManager {
    public static final String KEY_TRANSLATION_Y = "translationY";
    public static final String KEY_TRANSLATION_X = "translationX";
    public static final int AnimationTypeTranslateY = 11;
    public static final int AnimationTypeTranslateX = 12;
    public static final int AnimationTypeFade = 13;

    /**
     * Once true, the view is found by mInflatedStubId, since an inflated ViewStub removes itself
     * from the hierarchy and cannot be inflated again.
     */
    public boolean isInflated = false;
    /**
     * Last requested state, read by the fade-out listener when its animation finishes.
     */
    public boolean isShowing;
    private int mStubId;
    private int mInflatedStubId;
    /**
     * Translation offsets in pixels relative to the view's laid-out position; all four default to
     * 0.
     */
    private int mHiddenPositionX;
    private int mHiddenPositionY;
    private int mShownPositionX;
    private int mShownPositionY;


    /**
     * stubId names the ViewStub; inflatedStubId is the id by which the inflated view is found on
     * later calls.
     */
    public StubManager(int stubId, int inflatedStubId){
        mStubId = stubId;
        mInflatedStubId = inflatedStubId;
    }

    // Inflates the stub on the first call; later calls look up the already inflated view.
    public synchronized View inflate(Activity activity){
        View view;
        if(isInflated){
            view = activity.findViewById(mInflatedStubId);
        }else{
            isInflated = true;
            ViewStub stub = (ViewStub) activity.findViewById(mStubId);
            view = stub.inflate();
        }

        return view;
    }

    public void setHiddenPositions(int hiddenPositionX, int hiddenPositionY){
        mHiddenPositionX = hiddenPositionX;
        mHiddenPositionY = hiddenPositionY;
    }

    public void setShownPositions(int shownPositionX, int shownPositionY){
        mShownPositionX = shownPositionX;
        mShownPositionY = shownPositionY;
    }

    private void showAnimatedTranslatedY(final View view, final int fromTranslationY, final int toTranslationY){
        ObjectAnimator objectAnimator = objectAnimatorToShowViewTranslatedY(view, fromTranslationY, toTranslationY);
        objectAnimator.start();
    }

    private void hideAnimatedTranslatedY(final View view, final int toTranslationY){
        ObjectAnimator objectAnimator = objectAnimatorToHideViewTranslatedY(view, toTranslationY);
        objectAnimator.start();
    }

    private ObjectAnimator objectAnimatorToShowViewTranslatedY(final View view, final int fromTranslationY, final int toTranslationY){
        // Start offset and full alpha are applied before the view becomes visible, and alpha is
        // reset because an earlier fade-out may have left it at 0.
        view.setTranslationY(fromTranslationY);
        view.setAlpha(1.0f);
        view.setVisibility(View.VISIBLE);

        // With one value, ofFloat animates from the view's current translation; e.g. hidden 800
        // and shown 0 moves the view from 800 to 0 over 300 ms.
        ObjectAnimator mover = ObjectAnimator.ofFloat(view, KEY_TRANSLATION_Y, toTranslationY);
        mover.setDuration(300);
        return mover;
    }

    private ObjectAnimator objectAnimatorToHideViewTranslatedY(final View view, final int toTranslationY){
        // The view stays VISIBLE after this hide; it is only moved to the hidden offset.
        ObjectAnimator mover = ObjectAnimator.ofFloat(view, KEY_TRANSLATION_Y, toTranslationY);
        mover.setDuration(300);
        return mover;
    }

    private ObjectAnimator objectAnimatorToShowViewTranslatedX(final View view, final int fromTransactionX, final int toTransactionX){
        view.setTranslationX(fromTransactionX);
        view.setAlpha(1.0f);
        view.setVisibility(View.VISIBLE);

        ObjectAnimator mover = ObjectAnimator.ofFloat(view, KEY_TRANSLATION_X, toTransactionX);
        mover.setDuration(300);
        return mover;
    }

    private ObjectAnimator objectAnimatorToHideViewTranslatedX(final View view, final int toTransactionX){
        ObjectAnimator mover = ObjectAnimator.ofFloat(view, KEY_TRANSLATION_X, toTransactionX);
        mover.setDuration(300);
        return mover;
    }

    private void showAnimatedFadeIn(final View view){
        ObjectAnimator objectAnimator = objectAnimatorToShowViewFadeIn(view);
        objectAnimator.start();
    }

    private void hideAnimatedFadeOut(final View view){
        ObjectAnimator objectAnimator = objectAnimatorToHideViewFadeOut(view);

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is only made GONE at the end, and only if no show was asked for since.
                // While it fades, it stays VISIBLE and keeps its space.
                if (!isShowing) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling counts as finishing, so a cancelled fade-out still applies GONE when
                // no show is pending.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    private ObjectAnimator objectAnimatorToShowViewFadeIn(final View view){
        // The view starts transparent, and translationY is set to the shown offset so a view moved
        // away by a translate hide reappears in place.
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(mShownPositionY);


        ObjectAnimator mover = ObjectAnimator.ofFloat(view, "alpha", 1.0f);
        mover.setDuration(300);
        return mover;
    }

    private ObjectAnimator objectAnimatorToHideViewFadeOut(final View view){
        ObjectAnimator mover = ObjectAnimator.ofFloat(view, "alpha", 0.0f);
        mover.setDuration(300);
        return mover;
    }

    /**
     * Builds the animator without starting it, so callers can start or combine it themselves;
     * unknown types fall back to a fade-in.
     */
    public ObjectAnimator objectAnimatorToShowView(final View view, int Animation_Type){
        ObjectAnimator objectAnimator;
        if(Animation_Type == AnimationTypeFade){
            objectAnimator = objectAnimatorToShowViewFadeIn(view);
        }else if(Animation_Type == AnimationTypeTranslateX){
            objectAnimator = objectAnimatorToShowViewTranslatedX(view, mHiddenPositionX, mShownPositionX);
        }else if(Animation_Type == AnimationTypeTranslateY){
            objectAnimator = objectAnimatorToShowViewTranslatedY(view, mHiddenPositionY, mShownPositionY);
        }else{
            objectAnimator = objectAnimatorToShowViewFadeIn(view);
        }

        return objectAnimator;
    }

    /**
     * Like objectAnimatorToShowView, unknown types fall back to a fade-out; the translate
     * animators move from the current offset to the hidden one.
     */
    public ObjectAnimator objectAnimatorToHideView(final View view, int Animation_Type){
        ObjectAnimator objectAnimator;
        if(Animation_Type == AnimationTypeFade){
            objectAnimator = objectAnimatorToHideViewFadeOut(view);
        }else if(Animation_Type == AnimationTypeTranslateX){
            objectAnimator = objectAnimatorToHideViewTranslatedX(view, mHiddenPositionX);
        }else if(Animation_Type == AnimationTypeTranslateY){
            objectAnimator = objectAnimatorToHideViewTranslatedY(view, mHiddenPositionY);
        }else{
            objectAnimator = objectAnimatorToHideViewFadeOut(view);
        }
        return objectAnimator;
    }

    /**
     * isShowing is set before anything starts so a fade-out still running sees it when it ends;
     * only TranslateY and Fade start an animation here, any other type just updates the flag.
     */
    public void show(final View view, int Animation_Type){
        isShowing = true;
        if(Animation_Type == AnimationTypeTranslateY)
            showAnimatedTranslatedY(view, mHiddenPositionY, mShownPositionY);
        else if(Animation_Type == AnimationTypeFade)
            showAnimatedFadeIn(view);
    }

    /**
     * The flag is cleared first; the fade-out listener then makes the view GONE only if no show
     * follows before it ends.
     */
    public void hide(final View view, int Animation_Type){
        isShowing = false;
        if(Animation_Type == AnimationTypeTranslateY)
            hideAnimatedTranslatedY(view, mHiddenPositionY);
        else if(Animation_Type == AnimationTypeFade)
            hideAnimatedFadeOut(view);
    }
}
