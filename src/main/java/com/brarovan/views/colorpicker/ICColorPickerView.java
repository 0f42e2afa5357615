/*
 * Shows a colour palette panel: a hue bar above two rows of round swatches. onInstantiate wires
 * the swatches, the cross button and the fixed neutrals only on its first call, then sizes the
 * rows and rebinds the listener, bar delegate and StubManager on every call. When the bar reports
 * a colour, onColorChangedTo fills seven swatches with tints and shades of it. Tapping a swatch
 * selects it and passes its colour to the listener. Tapping the cross hides the panel through
 * StubManager.
 */
package com.brarovan.views.colorpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brarovan.activities.base.BaseCollageEditingActivity;
import com.brarovan.managers.DisplayManager;
import com.brarovan.overlays.StubManager;
import com.ixvivio.brarovan.R;

public class ICColorPickerView extends LinearLayout implements View.OnClickListener, ICColorPickerBar.ICColorPickerBarDelegate {

	private static final int[] mViewIds = { R.id.cross, R.id.color0, R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6, R.id.color7, R.id.color8, R.id.color9, R.id.color10 };
	/**
	 * The order maps shade indexes 1 to 7 onto swatches. color1, color2 and color3 get the 75%,
	 * 50% and 25% white tints, color9 gets the pure colour, and color8, color7 and color6 get the
	 * 25%, 50% and 75% black shades.
	 */
	private static final int[] mColorViewIds = { R.id.color1, R.id.color2, R.id.color3, R.id.color9, R.id.color8, R.id.color7, R.id.color6 };

	private OnICColorPickedListener mOnICColorPickedListener;

	private ICColorPickerBar mICColorPickerBar = null;
	/**
	 * Slot i - 1 here matches mColorViewIds[i - 1]. Both arrays must stay seven long.
	 */
	private ICRoundedColorView[] mColorViews = new ICRoundedColorView[7];

	private ICRoundedColorView mSelectedColorView = null;

	private StubManager mStubManager = null;

	private boolean isInstantiated = false;

	public ICColorPickerView(Context context) {
		super(context);
	}

	public ICColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ICColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ICColorPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void onInstantiate(StubManager stubManager, OnICColorPickedListener onICColorPickedListener) {

		if (isInstantiated == false) {
			isInstantiated = true;

			for (int i = 0; i < mColorViewIds.length; i++) {
				// Each id must resolve to an ICRoundedColorView in the inflated layout.
				ICRoundedColorView colorView = (ICRoundedColorView) findViewById(mColorViewIds[i]);
				colorView.setOnClickListener(this);
				mColorViews[i] = colorView;
			}

			findViewById(R.id.cross).setOnClickListener(this);

            // These four neutral swatches are not in mColorViewIds, so bar changes never recolour
            // them.
            ICRoundedColorView colorView = (ICRoundedColorView) findViewById(R.id.color0);
            colorView.setColor(Color.WHITE);
            colorView.setOnClickListener(this);

            colorView = (ICRoundedColorView) findViewById(R.id.color5);
            colorView.setColor(Color.BLACK);
            colorView.setOnClickListener(this);

            colorView = (ICRoundedColorView) findViewById(R.id.color4);
            colorView.setColor(0xFFC1C1C1);
            colorView.setOnClickListener(this);

            colorView = (ICRoundedColorView) findViewById(R.id.color10);
            colorView.setColor(0xFF313131);
            colorView.setOnClickListener(this);

			// Selection/Default color
			onColorChangedTo(0xFFFF3703);
		}

        // Each of the six columns per row gets the smaller of two sizes: half the height left
        // below the collage frame after the bar, or a sixth of the screen width minus two large
        // margins. For example, 400 below the frame with a 100 bar gives 150, and a 1080 screen
        // with 32 margins gives 169, so each row is 900 wide.
        int height = (int) getResources().getDimension(R.dimen.color_bar_height);
        int availableHeight = BaseCollageEditingActivity.HEIGHT_BELOW_COLLAGE_FRAME - height;
        int smallerDimension = Math.min(availableHeight / 2, (int)((DisplayManager.getScreenWidth() - getResources().getDimension(R.dimen.margin_large) * 2.0f) / 6.0f));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)findViewById(R.id.line1).getLayoutParams();
        params.width = smallerDimension * 6;
        params = (LinearLayout.LayoutParams)findViewById(R.id.line2).getLayoutParams();
        params.width = smallerDimension * 6;

		mOnICColorPickedListener = onICColorPickedListener;
		mICColorPickerBar = (ICColorPickerBar) findViewById(R.id.colorpickerbar);
		mICColorPickerBar.setColorPickerBarDelegate(this);
		mStubManager = stubManager;
	}

	public int onCalculateHeight() {
		return BaseCollageEditingActivity.HEIGHT_BELOW_COLLAGE_FRAME;
	}

	/**
	 * Index 0 (pure white) and index 8 (pure black) of the nine shades are skipped, and indexes 1
	 * to 7 go to the seven swatches. An empty slot is looked up and wired first. setColor also
	 * clears that swatch's selection ring.
	 */
	@Override
	public void onColorChangedTo(int color) {
		int[] shadesOfColor = mGenerateShadesForColor(color);
		ICRoundedColorView colorView = null;
		for (int i = 1; i < shadesOfColor.length - 1; i++) {
			int colorVersion = shadesOfColor[i];
			colorView = mColorViews[i-1];
			if (colorView == null) {
				colorView = (ICRoundedColorView) findViewById(mColorViewIds[i-1]);
				colorView.setOnClickListener(this);
				mColorViews[i-1] = colorView;
			}
			colorView.setColor(colorVersion);
		}
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView != null) {
			if (clickedView.getId() == R.id.cross) {
				if (mStubManager != null) {
					mStubManager.hide(this, StubManager.AnimationTypeTranslateY);
				}
			} else if (clickedView instanceof ICRoundedColorView) {
				ICRoundedColorView rcv = (ICRoundedColorView) clickedView;
				int color = rcv.mColor;
				if (mSelectedColorView != null) {
					mSelectedColorView.setSelected(false);
				}
				mSelectedColorView = rcv;
				mSelectedColorView.setSelected(true);
				if (mOnICColorPickedListener != null) {
					mOnICColorPickedListener.onColorPicked(color);
				}
			}
		}
	}

	// Nine shades from white through the color to black, in steps of 25 percent.
	private static int[] mGenerateShadesForColor(int referenceColor) {

		// Both loops step by 0.25, which floats represent exactly, so each loop runs exactly five
		// times. The i-- makes the second loop overwrite index 4 with the pure colour (black at
		// weight 0), which fills nine slots.
		int colors[] = new int[9];
		float variationLevel = 1.0f;
		int i = 0;
		while (variationLevel >= 0) {
			colors[i++] = mMergedColor(Color.WHITE, referenceColor, variationLevel);
			variationLevel -= 0.25f;
		}
		i--;
		variationLevel = 0.0f;

		while (variationLevel <= 1.0f) {
			colors[i++] = mMergedColor(Color.BLACK, referenceColor, variationLevel);
			variationLevel += 0.25f;
		}
		return colors;
	}

	/**
	 * Blends each RGB channel linearly, with opacity as the weight of color1. The input alpha is
	 * ignored and the result is always opaque. For example, white and 0xFFFF3703 at 0.5 give
	 * 0xFFFF9B81.
	 */
	private static int mMergedColor(int color1, int color2, float opacity) {
		int color1red   = (color1 >> 16) & 255;
		int color1green = (color1 >>  8) & 255;
		int color1blue  =  color1        & 255;

		int color2red   = (color2 >> 16) & 255;
		int color2green = (color2 >>  8) & 255;
		int color2blue  =  color2        & 255;

		int mergedColorRed   = (int) ((color1red   * opacity) + ((1 - opacity) * color2red));
		int mergedColorGreen = (int) ((color1green * opacity) + ((1 - opacity) * color2green));
		int mergedColorBlue  = (int) ((color1blue  * opacity) + ((1 - opacity) * color2blue));

		// The clamp only matters for opacity outside 0 to 1. Inside that range every channel
		// already lies within 0 to 255.
		mergedColorRed   = mergedColorRed   < 255 ? (mergedColorRed > 0 ? mergedColorRed : 0) : 255;
		mergedColorGreen = mergedColorGreen < 255 ? (mergedColorGreen > 0 ? mergedColorGreen : 0) : 255;
		 mergedColorBlue = mergedColorBlue  < 255 ? (mergedColorBlue > 0 ? mergedColorBlue : 0) : 255;

		return (0xFF << 24) | (mergedColorRed << 16) | (mergedColorGreen << 8) | mergedColorBlue;
	}

	public interface OnICColorPickedListener {
		public void onColorPicked(int color);
	}
}
