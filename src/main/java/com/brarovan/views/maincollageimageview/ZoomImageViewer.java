package com.brarovan.views.maincollageimageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.brarovan.managers.DisplayManager;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.roundedimageview.RoundedImageView;
import com.ixvivio.Utils.Util;
import com.ixvivio.brarovan.R;

public class ZoomImageViewer extends RoundedImageView {
    // main bitmap
    protected Bitmap mPhotoBitmap;

    /**
     * These are static, one copy shared by every viewer, and each is filled on the first draw that
     * needs it.
     */
    protected static Bitmap mCrossBitmap;
    protected static Bitmap mPlusBitmap;

    protected Matrix mCrossBitmapMatrix = new Matrix();

    public static final int STATE_REORDER_MODE = 12;
    public static final int STATE_TRANSFORM_MODE = 11;
    public static final int STATE_ENHANCE_MODE = 13;

    // dimension of bitmap
    protected Bounds mImageBounds = new Bounds();
    protected Bounds mUIBounds = new Bounds();

    protected ScrollableLimits mScrollableLimits = new ScrollableLimits();
    // dimension of out bitmap
    protected Bounds mOutParams = null;

    protected Rect mBitmapRegionRect = null;

    protected Bounds mRequiredBitmapRegionBounds = null;

    // current scroll position of the bitmap
    protected Position mCurrentPosition = new Position();

    // current zoom level
    protected float mCurrentZoom = 1;
    // lowest zoom level, at which the photo still fills the view
    public float mMinZoom = 0;
    // highest zoom level
    public float mMaxZoom = 5;

    protected boolean mFlipVertically = false;
    protected boolean mFlipHorizontally = false;

    protected int mCurrentState = STATE_TRANSFORM_MODE;

    protected boolean mSelected = false;

    public ZoomImageViewer(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public ZoomImageViewer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        orientation = 0;
        mCurrentState = STATE_TRANSFORM_MODE;
    }

    public void setState(int state) {
        mCurrentState = state;
    }

    protected void setOrientation(int newOrientation) {
        orientation = newOrientation;
    }

    public int getOrientation() {
        return orientation;
    }

    protected boolean isBitmapReady() {
        return mPhotoBitmap != null && !mPhotoBitmap.isRecycled();
    }

    protected void onDrawHighlight(Canvas canvas) {
        // this method will be overridden to show the highlight when needed
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In enhance mode the superclass draws the bitmap, and the pan, zoom and rotation path is
        // skipped.
        if (mCurrentState == STATE_ENHANCE_MODE) {
            super.onDraw(canvas);
            if (isBitmapReady()) {
                onDrawHighlight(canvas);
            }
        } else {
            super.onDraw(canvas);
            if (isBitmapReady()) {
                // we are trying to draw the bitmap on the screen. So we are rotating and scaling
                // the canvas on which it is being drawn.
                // rotate and scale about the center
                canvas.rotate(orientation, mUIBounds.width / 2, mUIBounds.height / 2);
                // Scaling after the rotation makes mCurrentPosition, drawn as a negative offset
                // below, the top-left of the visible area in unscaled bitmap pixels.
                canvas.scale(mCurrentZoom, mCurrentZoom);

                canvas.drawBitmap(mPhotoBitmap, -mCurrentPosition.x, -mCurrentPosition.y, null);

                onDrawHighlight(canvas);

                if (mCurrentState == STATE_REORDER_MODE) {
                    // draw the cross bitmap on top of the photo
                    if (mCrossBitmap == null) {
                        mCrossBitmap = DisplayManager.mCrossBitmap;
                    }

                    // With the canvas rotate and scale above, the 1/zoom scale and this opposite
                    // rotation about the same center cancel out. The cross is therefore drawn
                    // upright, unscaled, 2 dp in from the top-right corner in view pixels.
                    mCrossBitmapMatrix.reset();

                    // scale the matrix of the inner imageView with the zoom factor
                    mCrossBitmapMatrix.postScale(1 / mCurrentZoom, 1 / mCurrentZoom);

                    // complement the rotation of inner imageView over it's contents
                    mCrossBitmapMatrix.preRotate(360 - orientation, mUIBounds.width / 2, mUIBounds.height / 2);

                    // adjust the Bounds
                    mCrossBitmapMatrix.preTranslate(getWidth() - mCrossBitmap.getWidth() - 2 * DisplayManager.one_dp, 2 * DisplayManager.one_dp);

                    // draw
                    canvas.drawBitmap(mCrossBitmap, mCrossBitmapMatrix, null);
                }
            } else {
                // empty imageView
                if (mPlusBitmap == null) {
                    mPlusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_gray);
                }
                canvas.drawBitmap(mPlusBitmap, (mUIBounds.width - mPlusBitmap.getWidth()) / 2, (mUIBounds.height - mPlusBitmap.getHeight()) / 2, null);

                if (mCurrentState == STATE_REORDER_MODE) {
                    onDrawHighlight(canvas);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Limits are recomputed only when the size actually changes and a photo is loaded. In
        // enhance mode the old UI bounds are kept.
        if (mCurrentState == STATE_REORDER_MODE || mCurrentState == STATE_TRANSFORM_MODE) {
            Bounds uIBounds = new Bounds();
            uIBounds.width = r - l;
            uIBounds.height = b - t;
            if (uIBounds.width != mUIBounds.width || uIBounds.height != mUIBounds.height) {
                // UI bounds have changed
                mUIBounds = uIBounds;
                if (isBitmapReady()) {
                    setZoomLimits();
                    updateScrollableLimits();
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Bitmap previousBitmap = mPhotoBitmap;

        if (mCurrentState == STATE_ENHANCE_MODE) {
            super.setImageBitmap(bm);
        } else {
            mPhotoBitmap = bm;

            if (isBitmapReady()) {
                mImageBounds.width = mPhotoBitmap.getWidth();
                mImageBounds.height = mPhotoBitmap.getHeight();

                // the bitmap was drawn starting from it's origin
                mCurrentPosition.x = 0;
                // Position is reset before the limits are computed, so the clamp in
                // updateScrollableLimits starts from the origin instead of the previous photo's
                // offset.
                mCurrentPosition.y = 0;

                setZoomLimits();
                updateScrollableLimits();

                // centrally align the image
                mCurrentPosition.x = (mScrollableLimits.minX + mScrollableLimits.maxX) / 2;
                // With minY 0 and maxY 400 the photo starts at y = 200.
                mCurrentPosition.y = (mScrollableLimits.minY + mScrollableLimits.maxY) / 2;

                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                // empty bitmap
                mImageBounds = new Bounds();
                mCurrentPosition = new Position();
                mCurrentZoom = 1;
                mScrollableLimits = new ScrollableLimits();
                // Cleared, so a photo set later without its own output size takes its loaded size.
                mOutParams = null;
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        // The old bitmap is recycled whenever it is replaced, so callers must not keep drawing a
        // bitmap they passed in earlier. Passing the same bitmap again leaves it intact.
        if (previousBitmap != null && previousBitmap != bm) {
            previousBitmap.recycle();
        }

        // Stores bm in every mode, so in enhance mode mPhotoBitmap also tracks the bitmap handed
        // to the superclass.
        mPhotoBitmap = bm;
    }

    /**
     * Swaps bitmap, orientation and output size with the other view. Zoom and position stay per
     * view and are recomputed by onBitmapInterchanged on both sides.
     */
    public void onInterchangeBitmapWithImageView(ICImageView view) {
        Bitmap bitmap = view.mPhotoBitmap;
        view.mPhotoBitmap = this.mPhotoBitmap;
        this.mPhotoBitmap = bitmap;

        int orientation = this.orientation;
        this.orientation = view.orientation;
        view.orientation = orientation;

        Bounds outParams = view.mOutParams;
        view.mOutParams = this.mOutParams;
        this.mOutParams = outParams;

        this.onBitmapInterchanged();
        view.onBitmapInterchanged();
    }

    public void onBitmapInterchanged() {
        // Zoom is kept unless it falls outside the new limits, in which case setZoomLimits moves
        // it to the middle of the range.
        if (isBitmapReady()) {
            // update the image dimensions
            mImageBounds.width = mPhotoBitmap.getWidth();
            mImageBounds.height = mPhotoBitmap.getHeight();

            // update the imageView dimensions
            mUIBounds.width = getWidth();
            mUIBounds.height = getHeight();

            // set zoom limits and scrollable ranges of the image
            setZoomLimits();
            updateScrollableLimits();

            // center the interchanged bitmap within its scrollable range
            mCurrentPosition.x = (mScrollableLimits.minX + mScrollableLimits.maxX) / 2;
            mCurrentPosition.y = (mScrollableLimits.minY + mScrollableLimits.maxY) / 2;
        } else {
            // since one of the image was null/uninitialized, we set this imageView as empty
            mPhotoBitmap = null;
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public boolean isOverZoomed() {
        // True when the zoom is below the fill level, so the photo leaves blank space in the view.
        return mCurrentZoom < mMinZoom;
    }

    /**
     * The position is not clamped here; the next updateScrollableLimits call brings it back into
     * range.
     */
    private void moveBy(int x, int y) {
        mCurrentPosition.x += x;
        mCurrentPosition.y += y;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Finger deltas are in view axes and the photo is drawn rotated, so each case maps them back
     * to bitmap axes. The int casts drop fractions, so moves under one pixel per call are lost.
     */
    public void moveBitmapBy(float x, float y) {
        // the deltas x and y are movement of the user's finger. We need to map it to the photo.
        switch (orientation) {
            case 90:
                moveBy((int) (y), (int) (-x));
                break;

            case 180:
                moveBy((int) (-x), (int) (-y));
                break;

            case 270:
                moveBy((int) (-y), (int) (x));
                break;

            default: // case- 0;
                moveBy((int) (x), (int) (y));
                break;
        }
    }

    public void setZoomLimits() {
        if (mUIBounds == null || mUIBounds.width == 0 || mUIBounds.height == 0) {
            mUIBounds = new Bounds();
            mUIBounds.width = getWidth();
            mUIBounds.height = getHeight();
        }

        float xZoom = 0;
        float yZoom = 0;

        if (orientation == 0 || orientation == 180) {
            xZoom = (float) mUIBounds.width / mImageBounds.width;
            yZoom = (float) mUIBounds.height / mImageBounds.height;
        } else if (orientation == 90 || orientation == 270) {
            xZoom = (float) mUIBounds.width / mImageBounds.height;
            yZoom = (float) mUIBounds.height / mImageBounds.width;
        }

        // The larger ratio makes the photo cover the view on both axes. For a 300x200 view and a
        // 600x800 photo at 0 degrees, xZoom is 0.5 and yZoom 0.25, so mMinZoom is 0.5. At 90 or
        // 270 the photo's sides swap.
        mMinZoom = Math.max(xZoom, yZoom);

        // The upper limit starts as the inverse of the screen factor and is raised to mMinZoom if
        // it is lower.
        mMaxZoom = 1f / DisplayManager.getScreenFactor();

        if (mMinZoom > mMaxZoom) {
            mMaxZoom = mMinZoom;
        }

        if (mOutParams == null) {
            setOutParamsDimensions(mImageBounds.width, mImageBounds.height);
        }

        // Scales the limit by output width over loaded width; a 600 px wide bitmap with 1200 px
        // output doubles it. When mOutParams was just filled from mImageBounds the ratio is 1.
        mMaxZoom = mMaxZoom * mOutParams.width / mImageBounds.width;

        if (mCurrentZoom > mMaxZoom || mCurrentZoom < mMinZoom) {
            mCurrentZoom = (mMinZoom + mMaxZoom) / 2f;
        }

        // This is applied after the clamp above, so a reset zoom sits between the unboosted limits
        // while zoom_in() can still go 40% past them.
        mMaxZoom *= 1.4f;
    }

    public void updateScrollableLimits() {
        // This method decides, how much the image can be scrolled (as floats but floored to ints)

        // the Bounds where the photo is positioned. The scroll limits should not create blank space
        // imageViewer internal drawing are independent of it's rotation. Only when redrawing the
        // image on parent image view, we rotate the canvas when drawing bitmap on it.
        ScrollableLimits scrollableLimits = new ScrollableLimits();

        // calculate the total cropped out area
        if (orientation == 90 || orientation == 270) {
            // if image is rotated by 90 or 270 degrees, then the uiBounds needs to be scaled
            float xScroll = (mUIBounds.height - mUIBounds.width) / (2 * mCurrentZoom);
            // At 90 and 270 the visible area is height/zoom wide and width/zoom tall in bitmap
            // pixels, centered on the unrotated view, so the limits shift by half the difference.
            // For a 300x200 view at zoom 1, xScroll is -50: minX is -50 and minY is 50.
            scrollableLimits.minX = (int) (xScroll);
            scrollableLimits.minY = -(int) (xScroll);

            scrollableLimits.maxX = -(int) ((int) (mUIBounds.width / mCurrentZoom) - mImageBounds.width + xScroll);
            scrollableLimits.maxY = -(int) ((int) (mUIBounds.height / mCurrentZoom) - mImageBounds.height - xScroll);
        } else {
            // (minX, minY) is already (0,0)
            scrollableLimits.maxX = -(int) ((mUIBounds.width / mCurrentZoom) - mImageBounds.width);
            // The visible area is width/zoom by height/zoom bitmap pixels. For a 600x800 photo in
            // a 300x200 view at zoom 0.5 that is 600x400, so maxX is 0 and maxY is 400.
            scrollableLimits.maxY = -(int) ((mUIBounds.height / mCurrentZoom) - mImageBounds.height);
        }

        // if the zoom is so high that crop width is larger than the margin width
        if (scrollableLimits.minX >= scrollableLimits.maxX) {
            // When the visible area is at least as large as the photo, the range collapses to its
            // minimum and the clamp below pins the position there.
            scrollableLimits.maxX = scrollableLimits.minX;
        }

        if (scrollableLimits.minY >= scrollableLimits.maxY) {
            scrollableLimits.maxY = scrollableLimits.minY;
        }

        // now lets attempt to update the origin if it lies out of bounds of the new limits
        if (mCurrentPosition.x < scrollableLimits.minX) {
            mCurrentPosition.x = scrollableLimits.minX;
        } else if (mCurrentPosition.x > scrollableLimits.maxX) {
            mCurrentPosition.x = scrollableLimits.maxX;
        }

        if (mCurrentPosition.y < scrollableLimits.minY) {
            mCurrentPosition.y = scrollableLimits.minY;
        } else if (mCurrentPosition.y > scrollableLimits.maxY) {
            mCurrentPosition.y = scrollableLimits.maxY;
        }

        mScrollableLimits = scrollableLimits;
    }

    public boolean zoom_in() {
        // Returns false only once the zoom equals the limit. The clamp below sets it to exactly
        // that value, so the float comparison holds.
        if (mCurrentZoom == mMaxZoom) {
            return false;
        }

        mCurrentZoom += 0.1f;

        if (mCurrentZoom > mMaxZoom) {
            mCurrentZoom = mMaxZoom;
        }

        updateScrollableLimits();
        invalidate();

        return true;
    }

    public boolean zoom_out() {
        if (mCurrentZoom == mMinZoom) {
            return false;
        }

        mCurrentZoom -= 0.1f;

        if (mCurrentZoom < mMinZoom) {
            mCurrentZoom = mMinZoom;
        }

        updateScrollableLimits();
        invalidate();

        return true;
    }

    public void rotate() {
        // Each call turns a quarter counterclockwise and wraps, keeping orientation in 0, 90, 180,
        // 270; 0 becomes 270.
        orientation -= 90;

        if (orientation < 0) {
            orientation += 360;
        }

        setZoomLimits();
        updateScrollableLimits();

        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void flip_horizontal() {

    }

    public void flip_vertical() {

    }

    /**
     * Visible part of the photo in unrotated bitmap pixels. Returns null when no bitmap is set or
     * the orientation is not 0, 90, 180 or 270.
     */
    public Rect getRegionRect() {
        if (mPhotoBitmap == null) {
            return null;
        }

        if (mUIBounds == null || mUIBounds.width == 0 || mUIBounds.height == 0) {
            mUIBounds = new Bounds();
            mUIBounds.width = getWidth();
            mUIBounds.height = getHeight();
        }

        Rect rect = null;

        if (orientation == 0 || orientation == 180) {
            rect = new Rect();
            rect.left = mCurrentPosition.x;
            rect.top = mCurrentPosition.y;

            rect.right = rect.left + (int) (mUIBounds.width / mCurrentZoom);
            rect.bottom = rect.top + (int) (mUIBounds.height / mCurrentZoom);
        } else if (orientation == 270 || orientation == 90) {
            // it's length along x axis would be imageView's height after full scaling
            float margin = -((mUIBounds.height - mUIBounds.width) / (2 * mCurrentZoom));
            // margin is the negation of xScroll in updateScrollableLimits, so at x = minX the rect
            // starts at 0. For a 300x200 view at zoom 1, x = -50 gives left 0 and width 200.
            rect = new Rect();
            rect.left = (int) (mCurrentPosition.x + margin);
            rect.top = (int) (mCurrentPosition.y - margin);
            rect.right = rect.left + (int) (mUIBounds.height / mCurrentZoom);
            rect.bottom = rect.top + (int) (mUIBounds.width / mCurrentZoom);
        }

        return rect;
    }

    public Bitmap getRegionBitmap() {
        if (mPhotoBitmap == null) {
            return null;
        }

        Rect regionRect = getRegionRect();

        // Bitmap.createBitmap throws if the rect reaches outside mPhotoBitmap, so the position
        // must lie within the scroll limits.
        return Bitmap.createBitmap(mPhotoBitmap, regionRect.left, regionRect.top, regionRect.right - regionRect.left, regionRect.bottom - regionRect.top);
    }

    /**
     * Valid only after calculateRequiredDimensions has run with a ready bitmap.
     */
    public int getRequiredRegionWidth() {
        return mRequiredBitmapRegionBounds.width;
    }

    public int getRequiredRegionHeight() {
        return mRequiredBitmapRegionBounds.height;
    }

    public Rect getBitmapRegionRect() {
        return mBitmapRegionRect;
    }

    public void setOutParamsDimensions(int outWidth, int outHeight) {
        mOutParams = new Bounds();

        mOutParams.width = outWidth;
        mOutParams.height = outHeight;
    }

    public void executePreTransformationProcess() {
        // The field is cleared before recycling so isBitmapReady() reports no photo from here on.
        Bitmap tmp = mPhotoBitmap;
        mPhotoBitmap = null;
        if (tmp != null) {
            tmp.recycle();
        }
    }

    public void calculateRequiredDimensions() {
        if (!isBitmapReady()) {
            return;
        }

        float screenFactor = DisplayManager.getScreenFactor();

        // The required size is the view size times the screen factor, with sides swapped at 90 and
        // 270 to match the unrotated bitmap.
        int imageViewWidth = (int) (getWidth() * screenFactor);
        int imageViewHeight = (int) (getHeight() * screenFactor);

        mRequiredBitmapRegionBounds = new Bounds();

        if (orientation == 0 || orientation == 180) {
            mRequiredBitmapRegionBounds.width = imageViewWidth;
            mRequiredBitmapRegionBounds.height = imageViewHeight;
        } else {
            mRequiredBitmapRegionBounds.width = imageViewHeight;
            mRequiredBitmapRegionBounds.height = imageViewWidth;
        }

        Rect currentRegionRect = getRegionRect();

        mBitmapRegionRect = new Rect(currentRegionRect.left, currentRegionRect.top, currentRegionRect.right, currentRegionRect.bottom);

        // Maps the rect from loaded-bitmap pixels to output pixels. With 600 px loaded and 1200 px
        // output, a left of 50 becomes 100.
        float outScaleFactor = mOutParams.width / (float) (mPhotoBitmap.getWidth());

        // scale the left, top, right, bottom as per the new bitmap size
        mBitmapRegionRect.left = (int) (mBitmapRegionRect.left * outScaleFactor);
        mBitmapRegionRect.right = (int) (mBitmapRegionRect.right * outScaleFactor);

        mBitmapRegionRect.top = (int) (mBitmapRegionRect.top * outScaleFactor);
        mBitmapRegionRect.bottom = (int) (mBitmapRegionRect.bottom * outScaleFactor);
    }

    /**
     * Returns true only when the output is wider than the loaded bitmap and the visible width is
     * below 93% of both the region at output scale and the required width.
     */
    public boolean doRequireRegionDecoding() {
        boolean doRequire = false;

        // decode the region corresponding to the part of bitmap visible in the mIC
        if (!isBitmapReady() || mOutParams.width <= mPhotoBitmap.getWidth()) {
            return doRequire;
        }

        calculateRequiredDimensions();

        Rect currentRegionRect = getRegionRect();
        float outputRatio = (float) currentRegionRect.width() / mBitmapRegionRect.width();
        if (outputRatio >= .93f) {
            return doRequire;
        }

        if (orientation != 0 && orientation != 180) {
            float requiredRatio = 0;
            if (orientation == 90 || orientation == 270) {
                // Rotated regions compare against the required width too, because the required
                // sides were already swapped to the unrotated bitmap's axes.
                requiredRatio = (float) (currentRegionRect.width()) / mRequiredBitmapRegionBounds.width;
            }
            if (requiredRatio >= .93f) {
                return doRequire;
            }
        } else {
            float requiredRatio = (float) (currentRegionRect.width()) / mRequiredBitmapRegionBounds.width;
            if (requiredRatio >= .93f) {
                return doRequire;
            }
        }

        doRequire = true;
        return doRequire;
    }

    public Bitmap getTransformedBitmap() {
        if (!isBitmapReady()) {
            return null;
        }

        Rect regionRect = getRegionRect();

        int regionWidth = regionRect.width();
        int regionHeight = regionRect.height();

        Bitmap bitmap;
        if (orientation == 0 || orientation == 180) {
            bitmap = Bitmap.createBitmap(regionWidth, regionHeight, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(regionHeight, regionWidth, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);

        float scale = mCurrentZoom;

        if (orientation == 0 || orientation == 180) {
            // The region is about view size divided by zoom, so the scale stays near 1 and the
            // output keeps the bitmap's own pixels. For a 300 px view at zoom 0.5 the region is
            // 600 px, giving 0.5 * 600 / 300 = 1.
            scale *= ((float) regionWidth / getWidth());
        } else {
            scale *= ((float) regionWidth / getHeight());
        }

        canvas.rotate(orientation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        canvas.scale(scale, scale);

        canvas.drawBitmap(this.mPhotoBitmap, -(mCurrentPosition.x), -(mCurrentPosition.y), null);

        // deallocate to bitmap's memory
        Bitmap bm = mPhotoBitmap;
        // The photo is released after drawing, which leaves the viewer empty; the caller owns only
        // the returned bitmap.
        mPhotoBitmap = null;
        Util.recycleBitmap(bm);

        return bitmap;
    }

    public Bundle getSavedStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("x", mCurrentPosition.x);
        bundle.putInt("y", mCurrentPosition.y);

        bundle.putBoolean("flipVertical", mFlipVertically);
        bundle.putBoolean("flipHorizontal", mFlipHorizontally);

        bundle.putInt("orientation", orientation);

        bundle.putInt("mode", mCurrentState);

        bundle.putFloat("zoom", mCurrentZoom);
        return bundle;
    }

    /**
     * Missing keys read as 0 or false, which can produce a zoom of 0 and a mode matching none of
     * the state constants. Limits are not recomputed and nothing is redrawn here.
     */
    public void setStateFromBundle(Bundle bundle) {
        // set the state of ImageViewer from the given bundle
        mCurrentPosition.x = bundle.getInt("x", 0);
        mCurrentPosition.y = bundle.getInt("y", 0);

        mFlipVertically = bundle.getBoolean("flipVertical");
        mFlipHorizontally = bundle.getBoolean("flipHorizontal");

        orientation = bundle.getInt("orientation");

        mCurrentState = bundle.getInt("mode");

        mCurrentZoom = bundle.getFloat("zoom");
    }

    public static class ScrollableLimits {
        // We are rotating the image as per the orientation so that it is pictorially correct in imageView
        // but all the internal calculations that deals with Bounds (crop- margin), Bounds are done as if
        // the image was not transformed by the orientation rotating. Only the Bitmap is transformed
        // by the orientation. The real/estimate dimensions are transformed by the orientation manually
        // whenever needed.
        public int minX = 0;
        public int minY = 0;
        public int maxX = 0;
        public int maxY = 0;
    }

    /**
     * Top-left of the visible area in unscaled, unrotated bitmap pixels.
     */
    public static class Position {
        public int x = 0;
        public int y = 0;
    }

    public static class Bounds {
        public int width = 0;
        public int height = 0;
    }
}
