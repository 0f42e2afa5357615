/*
 * Keeps one static Paint, shared by every instance and by getPaint, set up to erase: each
 * constructor call makes it anti-aliased, transparent and CLEAR-mode, and the style and stroke
 * setters change it for all users.
 */
package com.ixvivio.photodecorator;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class CutterPaint {

	private static Paint paint = new Paint();

	public CutterPaint() {
		paint.setAntiAlias(true);
		paint.setColor(Color.TRANSPARENT);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public static Paint getPaint() {
		return paint;
	}
	
	public void setStyle(Paint.Style style) {
		paint.setStyle(style);
	}
	
	public void setStokeWidth(float stroke) {
		paint.setStrokeWidth(stroke);
	}
}
