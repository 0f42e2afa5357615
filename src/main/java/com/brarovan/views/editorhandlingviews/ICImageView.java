/*
 * One photo cell of a collage: it holds the cell's CollagePhotoObject, sizes and places itself in
 * a RelativeLayout from the cell's CollageRect, and draws its photo again onto a larger export
 * canvas. setCollagePhotoObject must come before setSpacing, getRequiredPhotoWidth/Height or
 * drawOnCollageCanvas, which all read the rect. The inset rule in setSpacing is repeated in
 * drawOnCollageCanvas with the spacing rescaled to the canvas, so screen and export keep the same
 * proportions. Touch handling depends on the mode set by setState and reports through
 * OnICImageViewListener.
 */
package com.brarovan.views.editorhandlingviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarovan.collage.CollageRect;
import com.brarovan.managers.DisplayManager;
import com.brarovan.objects.CollageObject;
import com.brarovan.photos.PhotoObject;
import com.brarovan.views.maincollageimageview.HighlightImageViewer;
import com.brarovan.views.roundedimageview.RoundedDrawable;
import com.ixvivio.Utils.CoordinateMatcher;
import com.ixvivio.photoeditor.PhotoEffects;

/**
 * Touch container is for each photo grid in photo box
 * ICImageView acts as both container and drawable for photo inside.
 */
public class ICImageView extends HighlightImageViewer {

    private static final String TAG = "ICImageView";
    /**
     * Computed once when the class loads, from the one_dp value at that moment;
     * setCollagePhotoObject resets spacing to it when a cell is reassigned.
     */
    public static final int DEFAULT_SPACING = 3* DisplayManager.one_dp;

    private CollageObject.CollagePhotoObject mCollagePhotoObject;
    private boolean isLocked = false;
    private int mSpacing = DEFAULT_SPACING;
    private float mCornerRadius = 0 ;
    /**
     * Built in configure from the photo box width read at that moment.
     */
    private CoordinateMatcher coordinateMatcher;
    public PhotoEffects effect = PhotoEffects.NORMAL;
    /**
     * Cell index copied into each photo object placed here, so a photo records which cell it
     * occupies.
     */
    public int positionInCollage = -1;

    /**
     * Top-right tap target for removing the photo in reorder mode, rebuilt on each down event;
     * mTimeCrossTouchDown holds when a down landed inside it, or 0.
     */
    private RectF mCrossBitmapRect;
    private long mTimeCrossTouchDown;

    private RelativeLayout.LayoutParams mRelativeLayoutParams;

    private OnICImageViewListener onICImageViewListener;

    /**
     * Middle-third tap area for an empty cell; computed on the first up or cancel and then kept,
     * so later size changes do not move it.
     */
    private RectF mEmptyViewTouchContainerBounds;

    public ICImageView(Context context) {
        super(context);
        configure();
    }

    public ICImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public ICImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure();
    }

    public void setFromUri(boolean isuri){
        if(mCollagePhotoObject !=null && mCollagePhotoObject.mPhotoObject!=null){
            mCollagePhotoObject.mPhotoObject.isUri=isuri;
        }
    }

    public boolean isUri(){
        if(mCollagePhotoObject !=null && mCollagePhotoObject.mPhotoObject!=null){
            return mCollagePhotoObject.mPhotoObject.isUri;
        }
        return false;
    }

    public String getImageUriString(){
        if(mCollagePhotoObject !=null && mCollagePhotoObject.mPhotoObject!=null){
            return mCollagePhotoObject.mPhotoObject.photo_url;
        }
        return null;
    }

    public String getFileStorageName(){
        return mCollagePhotoObject ==null?null: mCollagePhotoObject.getDiskCacheKey();
    }

    /**
     * Ignored when no cell description is set. A non-null photo takes this cell's position and its
     * orientation is applied; a null photo leaves the current bitmap as it is.
     */
    public void setPhotoObject(PhotoObject photoObject){
        if(mCollagePhotoObject !=null){
            mCollagePhotoObject.mPhotoObject=photoObject;
            if(photoObject!=null){
                photoObject.positionInCollage=positionInCollage;
                setOrientation(photoObject.orientation);
            }
        }
    }

    /**
     * The first assignment only applies the photo's orientation and leaves layout alone; any later
     * assignment replaces the description and lays the cell out again with DEFAULT_SPACING,
     * dropping any custom spacing.
     */
    public void setCollagePhotoObject(CollageObject.CollagePhotoObject _mCollagePhotoObject) {
        if(this.mCollagePhotoObject==null) {
            mCollagePhotoObject = _mCollagePhotoObject;
            if(mCollagePhotoObject!=null&&mCollagePhotoObject.mPhotoObject!=null) {
                setOrientation(mCollagePhotoObject.mPhotoObject.orientation);
            }
        }
        else{
            this.mCollagePhotoObject =_mCollagePhotoObject;
            setSpacing(ICImageView.DEFAULT_SPACING);
        }
    }

    /**
     * Empties the cell: rotation, flips and bitmap are reset, so later touches go through the
     * no-bitmap path of onTouchEvent.
     */
    protected void onCrossClicked(){
        if(mCollagePhotoObject!=null){
            mCollagePhotoObject.mPhotoObject=null;
            setOrientation(0);
            mFlipHorizontally = false;
            mFlipVertically = false;
            setImageBitmap(null);
        }
    }

    /**
     * After the superclass step the two cells swap photo objects and each rewrites
     * positionInCollage, so a photo carries the index of the cell it now sits in. Both views must
     * already have a cell description.
     */
    @Override
    public void onInterchangeBitmapWithImageView(ICImageView imageView){
        super.onInterchangeBitmapWithImageView(imageView);
        PhotoObject otherPhotoObject=imageView.mCollagePhotoObject.mPhotoObject;
        imageView.mCollagePhotoObject.mPhotoObject=this.mCollagePhotoObject.mPhotoObject;
        this.mCollagePhotoObject.mPhotoObject=otherPhotoObject;
        onPhotoObjectInterChanged();
        imageView.onPhotoObjectInterChanged();
    }

    public void onPhotoObjectInterChanged(){
        if(this.mCollagePhotoObject.mPhotoObject!=null){
            this.mCollagePhotoObject.mPhotoObject.positionInCollage=positionInCollage;
        }
    }

    public void setOnICImageViewListener(OnICImageViewListener _onICImageViewListener){
        this.onICImageViewListener =_onICImageViewListener;
    }

    /**
     * initialise scaling, tiling, background and corner radius for image
     */
    public void configure(){
        // Runs from each constructor before any photo is set; the radius applied below is the
        // field's current value, 0 for a new view.
        isLocked=false;
        coordinateMatcher = new CoordinateMatcher(DisplayManager.getPhotoBoxWidth());
        // Bitmap scaling and cropping settings
        setScaleType(ImageView.ScaleType.FIT_XY);
        setTileModeX(Shader.TileMode.CLAMP);
        setTileModeY(Shader.TileMode.CLAMP);

        // background is not mutated
        mutateBackground(false);
        setCornerRadius(mCornerRadius);
    }

    /**
     * set corner for photo
     */
    @Override
    public void setCornerRadius(float radius) {
        // Kept in mCornerRadius so getSavedStateBundle can save it.
        super.setCornerRadius(radius);
        mCornerRadius = radius;
    }

    /**
     * Set current state of photo container , mainly selected =>drawline on container and unselected
     *
     * @param state - state of container
     */
    @Override
    public void setState(int state) {
        // Only a change of state restyles the view. Enhance and transform modes share one style;
        // reorder forces the overlay and dashed outline, with a separate color for the selected
        // cell. Any other state value is stored without restyling.
        if(state!=mCurrentState){
            mCurrentState = state;


            if(mCurrentState==STATE_ENHANCE_MODE) {
                setForcedOverlay(false);
                setForcedDashedLine(false);
                setSelectedDashedLineColor(0xFFFFFFFF);
                setUnSelectedDashedLineColor(0xFFFFFFFF);
                setHighlightStyle(2);
            }
            else if(mCurrentState == STATE_TRANSFORM_MODE){
                setForcedOverlay(false);
                setForcedDashedLine(false);
                setSelectedDashedLineColor(0xFFFFFFFF);
                setUnSelectedDashedLineColor(0xFFFFFFFF);
                setHighlightStyle(2);
            }
            else if(mCurrentState == STATE_REORDER_MODE){
                // highlighted with dashed border
                setForcedOverlay(true);
                setForcedDashedLine(true);
                setSelectedDashedLineColor(0xFFf57c00);
                setUnSelectedDashedLineColor(0xFFFFFFFF);
                setHighlightStyle(16);
            }
        }
    }


    /**
     * Used subsequently to arrange photos in collage
     *
     * @param spacing - spacing for photo
     */
    public void setSpacing(int spacing){
        // Requires a cell description with a CollageRect, and RelativeLayout.LayoutParams already
        // on the view.
        this.mSpacing =spacing;
        CollageRect collageRect=mCollagePhotoObject.mCollageRect;
        int ic_width = coordinateMatcher.getWidth(collageRect.left, collageRect.right);
        int ic_height = coordinateMatcher.getWidth(collageRect.top, collageRect.bottom);
        int len_left = coordinateMatcher.getLength(collageRect.left);
        int len_top = coordinateMatcher.getLength(collageRect.top);

        // A rect coordinate of 0 or 6 gets an inset of two spacings and any other coordinate gets
        // one, so neighbours sharing an edge leave two spacings between them, as wide as the outer
        // margin. With spacing 9 and a 300-pixel span from 0 to 6, width becomes 264 and left
        // moves by 18; with left 0 and right 3 the same span becomes 273 and left moves by 18.
        if(collageRect.left==0&&collageRect.right==6){
            ic_width=ic_width - 4*spacing;
            len_left=len_left + 2*spacing;
        }
        else {
            if (collageRect.left == 0) {
                ic_width = ic_width - 3 * spacing;
                len_left = len_left + 2 * spacing;
            } else {
                if (collageRect.right == 6) {
                    ic_width = ic_width - 3 * spacing;
                    len_left = len_left + spacing;
                } else {
                    ic_width = ic_width - 2 * spacing;
                    len_left = len_left + spacing;
                }
            }
        }

        // Same rule on the vertical axis, using top and bottom.
        if(collageRect.top==0&&collageRect.bottom==6){
            ic_height=ic_height - 4*spacing;
            len_top=len_top + 2*spacing;
        }
        else {
            if (collageRect.top == 0) {
                ic_height = ic_height - 3 * spacing;
                len_top = len_top + 2 * spacing;
            } else {
                if (collageRect.bottom == 6) {
                    ic_height = ic_height - 3 * spacing;
                    len_top = len_top + spacing;
                } else {
                    ic_height = ic_height - 2 * spacing;
                    len_top = len_top + spacing;
                }
            }
        }


        if(mRelativeLayoutParams==null)
            mRelativeLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        mRelativeLayoutParams.width = ic_width;
        mRelativeLayoutParams.height = ic_height;
        mRelativeLayoutParams.setMargins(len_left, len_top, 0, 0);

        setLayoutParams(mRelativeLayoutParams);
        setImageBitmap(mPhotoBitmap);
    }

    public boolean isImageLoaded(){
        return isBitmapReady();
    }

    public boolean isLocked(){
        return isLocked;
    }


    /**
     * Pixel width to request when loading the photo. The factor is sqrt(1 + short side / long
     * side), multiplied by sqrt(bitmap size / photo box width) when the box is under 1000 pixels.
     * For a 300 by 150 cell, bitmap size 1600 and an 800 box: sqrt(1.5) times sqrt(2) is about
     * 1.73, giving 519. At 90 or 270 degrees the cell height is used instead. A cell of zero width
     * and height gives NaN, which the int cast turns into 0.
     */
    public int getRequiredPhotoWidth(){
        CollageRect collageRect=mCollagePhotoObject.mCollageRect;
        int ic_width = coordinateMatcher.getWidth(collageRect.left, collageRect.right);
        int ic_height = coordinateMatcher.getWidth(collageRect.top, collageRect.bottom);
        double expected_ratio = 1+Math.min(ic_width,ic_height)/(float)Math.max(ic_width,ic_height);
        expected_ratio= Math.sqrt(expected_ratio);
        if(DisplayManager.getPhotoBoxWidth()<1000) {
            expected_ratio = expected_ratio * Math.sqrt(DisplayManager.getBitmapSize() / (float)DisplayManager.getPhotoBoxWidth());
        }
        return (orientation==90 || orientation==270)?(int) (ic_height * expected_ratio):(int) (ic_width * expected_ratio);
    }

    /**
     * Same factor as getRequiredPhotoWidth with width and height swapped, so the two stay a
     * matching pair for rotated photos.
     */
    public int getRequiredPhotoHeight(){
        CollageRect collageRect=mCollagePhotoObject.mCollageRect;
        int ic_width = coordinateMatcher.getWidth(collageRect.left, collageRect.right);
        int ic_height = coordinateMatcher.getWidth(collageRect.top, collageRect.bottom);
        double expected_ratio = 1+Math.min(ic_width,ic_height)/(float)Math.max(ic_width,ic_height);
        expected_ratio=Math.sqrt(expected_ratio);

        if(DisplayManager.getPhotoBoxWidth()<1000) {
            expected_ratio = expected_ratio * Math.sqrt(DisplayManager.getBitmapSize() / (float)DisplayManager.getPhotoBoxWidth());
        }
        return (orientation==90 || orientation==270)?(int) (ic_width * expected_ratio):(int) (ic_height * expected_ratio);
    }

    public void setLocked(boolean locked){
        this.isLocked =locked;
    }

    public int getRows(){
        return mPhotoBitmap !=null? mPhotoBitmap.getWidth():0;
    }

    public int getColumns(){
        return mPhotoBitmap !=null? mPhotoBitmap.getHeight():0;
    }

    public Bitmap getPhotoBitmap(){
        return mPhotoBitmap;
    }

    /**
     * draw clear bitmap on collage canvas
     *
     * @param canvas - drawing canvas
     * @throws Exception - if the drawable is not a RoundedDrawable
     */
    public void drawOnCollageCanvas(@NonNull Canvas canvas) throws Exception {
        // Nothing is drawn for a cell without a bitmap.
        if(mPhotoBitmap!=null) {
            // A matcher sized to the export canvas, so the cell maps onto the canvas instead of
            // the on-screen box.
            CoordinateMatcher coordinateMatcher = new CoordinateMatcher(canvas.getWidth());

            CollageRect collageRect=mCollagePhotoObject.mCollageRect;
            int ic_width = coordinateMatcher.getWidth(collageRect.left, collageRect.right);
            int ic_height = coordinateMatcher.getWidth(collageRect.top, collageRect.bottom);
            int len_left = coordinateMatcher.getLength(collageRect.left);
            int len_top = coordinateMatcher.getLength(collageRect.top);
            // Multiplying before dividing keeps small spacings from truncating to 0: spacing 9
            // with an 800 box and a 2400 canvas gives 27.
            int spacing = mSpacing * canvas.getWidth() / DisplayManager.getPhotoBoxWidth();

            if(collageRect.left==0&&collageRect.right==6){
                ic_width=ic_width - 4*spacing;
                len_left=len_left + 2*spacing;
            }
            else {
                if (collageRect.left == 0) {
                    ic_width = ic_width - 3 * spacing;
                    len_left = len_left + 2 * spacing;
                } else {
                    if (collageRect.right == 6) {
                        ic_width = ic_width - 3 * spacing;
                        len_left = len_left + spacing;
                    } else {
                        ic_width = ic_width - 2 * spacing;
                        len_left = len_left + spacing;
                    }
                }
            }

            if(collageRect.top==0&&collageRect.bottom==6){
                ic_height=ic_height - 4*spacing;
                len_top=len_top + 2*spacing;
            }
            else {
                if (collageRect.top == 0) {
                    ic_height = ic_height - 3 * spacing;
                    len_top = len_top + 2 * spacing;
                } else {
                    if (collageRect.bottom == 6) {
                        ic_height = ic_height - 3 * spacing;
                        len_top = len_top + spacing;
                    } else {
                        ic_height = ic_height - 2 * spacing;
                        len_top = len_top + spacing;
                    }
                }
            }



            RectF rectF = new RectF(len_left,len_top,len_left + ic_width,len_top + ic_height);

            // Any drawable other than RoundedDrawable stops the export with an exception.
            if(!( mDrawable instanceof RoundedDrawable ))
                throw new Exception("Drawable is not instance of RoundedDrawable. ICImageView");
            ((RoundedDrawable)mDrawable).drawOnCollageCanvas(canvas,rectF);
        }
    }

    @Override
    public Bundle getSavedStateBundle() {
        // Adds this class's keys to the superclass bundle; setStateFromBundle reads the same keys
        // back.
        Bundle bundle=super.getSavedStateBundle();
        bundle.putInt("spacing", mSpacing);// spacing of the bitmap.
        bundle.putString("effect",effect.name());// effect of the bitmap.
        bundle.putFloat("radius", mCornerRadius);// radius corner for the bitmap.
        return bundle;
    }

    @Override
    public void setStateFromBundle(Bundle bundle) {
        super.setStateFromBundle(bundle);
        // A missing key gives 0 spacing. The cells are laid out again with it.
        setSpacing(bundle.getInt("spacing"));
        // Enum.valueOf throws if the saved name is missing or is not a PhotoEffects constant.
        effect=PhotoEffects.valueOf(bundle.getString("effect"));
        mCornerRadius=bundle.getFloat("radius",0);
        setCornerRadius(mCornerRadius);

    }

    /**
     * called whenever user touch this view
     * @param event - touch event
     * @return true to receive the following events
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Behaviour depends on whether a bitmap is ready and on the mode. With a bitmap, transform
        // mode delegates to the superclass, enhance mode only selects, and reorder mode selects
        // and watches the remove target. The returned flag decides whether later events of the
        // gesture reach this view: with a bitmap, enhance mode and a reorder down outside the
        // target return false.
        boolean bitmapAvail = isBitmapReady();
        boolean doSelectIfNot = false;
        boolean handled = false;
        if(bitmapAvail) {
            // Selection follows only when the superclass consumed the event.
            if(mCurrentState == STATE_TRANSFORM_MODE) {
                handled = super.onTouchEvent(event);
                doSelectIfNot = handled;
            }
            else if(mCurrentState == STATE_ENHANCE_MODE){
                doSelectIfNot = true;
            }
            else if(mCurrentState == STATE_REORDER_MODE){
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        doSelectIfNot = true;
                        mCrossBitmapRect = new RectF(getWidth()- 34* DisplayManager.one_dp, 0, 0, 0);
                        mCrossBitmapRect.right=mCrossBitmapRect.left+34* DisplayManager.one_dp;
                        mCrossBitmapRect.bottom=mCrossBitmapRect.top+34* DisplayManager.one_dp;
                        // A down inside the target returns at once without selecting the cell.
                        if(mCrossBitmapRect.contains(event.getX(),event.getY())){
                            mTimeCrossTouchDown = System.currentTimeMillis();
                            return true;
                        }
                        // With the time cleared, an up inside the target after a down elsewhere
                        // fails the 3-second check, since the elapsed time is then the full clock
                        // value.
                        mTimeCrossTouchDown = 0;
                        break;

                    case MotionEvent.ACTION_UP:
                        // this is to double check if touch down is also on cancel(x) button
                        // Max grace period till 3 seconds
                        if(mCrossBitmapRect!=null&&mCrossBitmapRect.contains(event.getX(),event.getY())
                                && System.currentTimeMillis()-mTimeCrossTouchDown<3000){
                            mTimeCrossTouchDown = 0;
                            onCrossClicked();
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        handled=true;
                        break;
                }
            }
            // Fires only for a cell not already selected, and only when a listener is set.
            if(!mSelected && doSelectIfNot && onICImageViewListener !=null){
                onICImageViewListener.onSelected(this, mCurrentState);
            }
        }
        else{
            // Without a bitmap, enhance mode returns false, while transform and reorder keep the
            // gesture and report a tap when it ends inside the middle third.
            handled=true;
            if(mCurrentState == STATE_ENHANCE_MODE){
                handled=false;
            }
            else if(mCurrentState == STATE_TRANSFORM_MODE || mCurrentState == STATE_REORDER_MODE) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // tap area is the middle third of the view
                        if(mEmptyViewTouchContainerBounds ==null) {
                            mEmptyViewTouchContainerBounds = new RectF();
                            // For a 300 by 300 cell the area spans 100 to 200 on each axis.
                            mEmptyViewTouchContainerBounds.left = mUIBounds.width / 2 - mUIBounds.width / 6;
                            mEmptyViewTouchContainerBounds.right = mUIBounds.width / 2 + mUIBounds.width / 6;
                            mEmptyViewTouchContainerBounds.top = mUIBounds.height / 2 - mUIBounds.height / 6;
                            mEmptyViewTouchContainerBounds.bottom = mUIBounds.height / 2 + mUIBounds.height / 6;
                        }
                        if(mEmptyViewTouchContainerBounds.contains(event.getX(), event.getY())) {
                            if (onICImageViewListener != null) {
                                onICImageViewListener.onEmptyViewTapped(this,mCurrentState);
                            }
                        }
                        break;
                }
            }
        }
        return handled;
    }

    /**
     * Callbacks for selection and taps on an empty view
     */
    public interface OnICImageViewListener{
        void onSelected(ICImageView imageView, int state);
        void onEmptyViewTapped(ICImageView imageView, int state);
    }
}
