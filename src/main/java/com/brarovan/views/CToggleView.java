/*
 * A collage slot. An empty slot draws a light filled square inside its padding when focused and
 * reports a tap as onClick. A loaded slot draws a red cross at its top-right corner and reports a
 * tap on it as onCrossClicked, then counts itself as empty. imageLoaded follows the last drawable
 * or bitmap set, and a click fires only when DOWN and UP both land on the same target. The cross
 * bitmap and focus paint are static, shared by all instances.
 */
package com.brarovan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brarovan.photos.PhotoObject;
import com.ixvivio.brarovan.R;

public class CToggleView extends ImageView {

	public PhotoObject photoObject;

	/**
	 * crossBitmap is decoded on the first draw of any loaded slot and then reused by every
	 * instance.
	 */
	protected static Bitmap cameraBitmap, crossBitmap;
	private static Paint focusPaint;

	private OnCToggleViewClickListener cToggleViewClickListener = null;
	/**
	 * Built once, on the first draw with an image, from the view width at that moment; the touch
	 * code tests against it.
	 */
	private RectF cameraBitmapRect = null;
	private RectF crossBitmapRect = null;

	/**
	 * Record which target took the DOWN, so the UP acts only after a matching press.
	 */
	private boolean touchedCamera = false, touchedCross = false, touchedSquare = false;

	public boolean imageLoaded = false;

	private int positionInCollage = 0;

	private boolean isInFocusMode = false;

	/**
	 * This one-argument overload only stores the inset for the focus square; it does not change
	 * the view's content padding.
	 */
	private int padding = 0;

	public interface OnCToggleViewClickListener{
		public void onClick(CToggleView view);
		public void onCameraClicked(CToggleView view);
		public void onCrossClicked(CToggleView view);
	}

	public CToggleView(Context context) {
		super(context);
		init();
	}

	public CToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CToggleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		this.setBackgroundColor(0xff1d2127);
		if(focusPaint == null){
			focusPaint = new Paint();
			focusPaint.setColor(0xfff1f0f1);
			focusPaint.setAntiAlias(true);
			focusPaint.setStyle(Paint.Style.FILL);
		}
	}

	public void setCToggleViewClickListener(OnCToggleViewClickListener listener){
		cToggleViewClickListener = listener;
	}

	public void setPadding(int padding){
		this.padding = padding;
	}

	public void setFocused(){
		isInFocusMode = true;
		invalidate();
	}

	public void setUnFocused(){
		isInFocusMode = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(imageLoaded == false && isInFocusMode){
			canvas.drawRect(padding, padding, getWidth() - padding, getHeight() - padding, focusPaint);
		}
		if(imageLoaded){
			if(crossBitmap == null){
				crossBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cross_red);
			}
			if(crossBitmap != null){
				// Flush with the top-right corner: width 200 and a 40 px cross give x 160 to 200,
				// y 0 to 40.
				int crossX = this.getWidth() - crossBitmap.getWidth();
				int crossY = 0;
				canvas.drawBitmap(crossBitmap, crossX, crossY, null);
				if(crossBitmapRect == null){
					crossBitmapRect = new RectF();
					crossBitmapRect.left = crossX;
					crossBitmapRect.right = crossBitmap.getWidth() + crossX;
					crossBitmapRect.top = crossY;
					crossBitmapRect.bottom = crossBitmap.getHeight() + crossY;
				}
			}
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable){
		// A null drawable marks the slot empty, which brings back the focus square and empty-slot
		// taps.
		imageLoaded = (drawable != null);
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap){
		imageLoaded = (bitmap != null);
		super.setImageBitmap(bitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// A DOWN on the cross of a loaded slot or on an empty slot is consumed, so the matching UP
		// reaches this view.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			float touchX = event.getX();
			float touchY = event.getY();
			if(imageLoaded && crossBitmapRect != null && crossBitmapRect.contains(touchX, touchY)){
				touchedCross = true;
				return true;
			}
			if(imageLoaded == false){
				touchedSquare = true;
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP){
			float touchX = event.getX();
			float touchY = event.getY();

			// Fires only when both the UP and the earlier DOWN were on the cross; the slot is then
			// treated as empty even though its image is still set.
			if(crossBitmapRect != null && crossBitmapRect.contains(touchX, touchY) && touchedCross){
				Log.i("touched", "Cross Bitmap Touched");
				touchedCross = false;

				if(cToggleViewClickListener != null){
					cToggleViewClickListener.onCrossClicked(CToggleView.this);
				}
				imageLoaded = false;
				return true;
			}
			if(touchedSquare && imageLoaded == false){
				touchedSquare = false;
				// The tap counts only if the UP ends strictly inside the view.
				if(touchX > 0 && touchX < this.getWidth() && touchY > 0 && touchY < this.getHeight()){
					if(cToggleViewClickListener != null){
						cToggleViewClickListener.onClick(CToggleView.this);
					}
				}
			}
			// Any other UP clears both flags so an old press cannot fire later.
			touchedCross = false;
			touchedSquare = false;
		}

		return super.onTouchEvent(event);
	}

	public void setPositionInCollage(int positionInCollage) {
		this.positionInCollage = positionInCollage;
	}

	public int getPositionInCollage() {
		return positionInCollage;
	}
}
