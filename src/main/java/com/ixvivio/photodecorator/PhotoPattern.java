/*
 * Holds one pattern bitmap: setPattern stores the new bitmap before passing the old one to
 * Util.recycleBitmap, the size getters give 0 when no pattern is set, and recycle passes the
 * current one there too.
 */
package com.ixvivio.photodecorator;

import android.graphics.Bitmap;

import com.ixvivio.Utils.Util;

public class PhotoPattern {
	private Bitmap pattern = null;

	public PhotoPattern() {
	}

	public PhotoPattern(final Bitmap _pattern) {
		pattern = _pattern;
	}

	public void setPattern(final Bitmap _pattern) {
		Bitmap temp = pattern;
		pattern = _pattern;
		Util.recycleBitmap(temp);
	}

	public int getPatternWidth() {
		return pattern == null ? 0 : pattern.getWidth();
	}

	public int getPatternHeight() {
		return pattern == null ? 0 : pattern.getHeight();
	}

	public Bitmap getPattern() {
		return pattern;
	}

	public void recycle() {
		Util.recycleBitmap(pattern);
	}
}
