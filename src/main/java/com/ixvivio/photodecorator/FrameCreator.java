/*
 * Loads a decorative border and draws it over a canvas scaled to the UI width; each frame number
 * is stored as four PNG assets: left, top, right and bottom. setFrame records the chosen number
 * and starts a background AsyncFrameDecoder. When that finishes with a result, onPostExecute hands
 * it to setPhotoFrame, which installs it, recycles the previous PhotoFrame and calls the FrameImpl
 * listener. Numbers below 1 drop the frame at once, and draw paints nothing while the number is
 * below 1.
 */
package com.ixvivio.photodecorator;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.ixvivio.Utils.Util;

import java.io.IOException;
import java.io.InputStream;

public class FrameCreator {

	private AssetManager assets = null;
	private FrameImpl frameInterface;
	/**
	 * Currently chosen frame number; 0 means none, and draw requires at least 1.
	 */
	private int frame = 0;
	private PhotoFrame photoFrame;

	public FrameCreator(final AssetManager _assets) {
		assets = _assets;
	}

	public void setFrameInterface(final FrameImpl _frameImpl) {
		frameInterface = _frameImpl;
	}

	public void setPhotoFrame(final PhotoFrame _photoFrame) {
		// The new frame is stored before the old one is recycled, so the field never refers to the
		// bitmaps being recycled.
		PhotoFrame tempPhotoFrame = photoFrame;
		photoFrame = _photoFrame;
		if (tempPhotoFrame != null)
			tempPhotoFrame.recycle();
		if (frameInterface != null) {
			frameInterface.onFrameDecoded();
		}
	}

	public void setFrame(final int _frame) {
		// Repeated calls with the same number do nothing, so they start no second decode.
		if (frame != _frame) {
			if (_frame < 1) {
				frame = _frame;
				if (photoFrame != null)
					photoFrame.recycle();
				photoFrame = null;
			} else {
				frame = _frame;
				// The number changes now, but the previous PhotoFrame stays and is drawn until the
				// decode completes; a failed decode leaves it in place.
				new AsyncFrameDecoder(this).execute(_frame);
			}
		}
	}

	public PhotoFrame getPhotoFrame() {
		return photoFrame;
	}

	/**
	 * Draws the intialized frames on to the UI
	 * 
	 * @param UIWidth
	 *            the width of the current UI
	 */
	public void draw(final Canvas canvas, final int UIWidth) {
		if (canvas != null && photoFrame != null && frame >= 1) {
			final int w = photoFrame.getWidth();
			// Scales by the frame's own width; e.g. a 1000-pixel-wide top part with UIWidth 500
			// gives 0.5. The inverse scale afterwards returns the canvas to its prior scale for
			// later drawing.
			final float scale = ((float) UIWidth) / w;
			canvas.scale(scale, scale);
			photoFrame.drawLeftFrame(canvas);
			photoFrame.drawTopFrame(canvas);
			photoFrame.drawRightFrame(canvas);
			photoFrame.drawBottomFrame(canvas);
			canvas.scale(1 / scale, 1 / scale);
		}
	}

	public void recycleCreator() {
		if (photoFrame != null)
			photoFrame.recycle();
	}

	private class AsyncFrameDecoder extends AsyncTask<Integer, Void, PhotoFrame> {

		private FrameCreator frameCreator;

		public AsyncFrameDecoder(final FrameCreator _frameCreator) {
			frameCreator = _frameCreator;
		}

		private String getAssetUrl(final int _frame) {
			// Example: frame 3 gives frames/frame3, so the parts load from frames/frame3_left.png
			// and the like.
			return "frames/frame" + _frame;
		}

		@Override
		protected PhotoFrame doInBackground(final Integer... params) {

			final int frameNumber = params[0];
			// setFrame only starts a task for numbers of 1 or more; this guard covers a -1 passed
			// any other way.
			if (frameNumber == -1) {
				return null;
			}

			final String url = getAssetUrl(frameNumber);
			final String left_url = url + "_left.png";
			final String right_url = url + "_right.png";
			final String top_url = url + "_top.png";
			final String bottom_url = url + "_bottom.png";

			PhotoFrame _photoFrame = new PhotoFrame();
			Bitmap left_Bmp = null, right_Bmp = null, top_Bmp = null;
			try {
				// decoding the left frame
				left_Bmp = decodeBitmapFromAsset(left_url);
				// Each failed part recycles the parts already decoded before returning null.
				if (left_Bmp == null) {
					Util.loge("left bitmap is null");
					return null;
				}
				// decoding the right frame
				right_Bmp = decodeBitmapFromAsset(right_url);
				if (right_Bmp == null) {
					Util.loge("right bitmap is null");
					left_Bmp.recycle();
					System.gc();
					return null;
				}
				// decoding the top frame
				top_Bmp = decodeBitmapFromAsset(top_url);
				if (top_Bmp == null) {
					Util.loge("top bitmap is null");
					left_Bmp.recycle();
					right_Bmp.recycle();
					System.gc();
					return null;
				}
				// decoding the bottom frame
				Bitmap bottom_Bmp = decodeBitmapFromAsset(bottom_url);
				if (bottom_Bmp == null) {
					Util.loge("bottom bitmap is null");
					left_Bmp.recycle();
					right_Bmp.recycle();
					top_Bmp.recycle();
					System.gc();
					return null;
				}

				_photoFrame.setBitmaps(left_Bmp, top_Bmp, right_Bmp, bottom_Bmp);
			} catch (IOException e) {
				Util.loge("Decoding Frame: IOExc: " + e);
				Util.recycleBitmap(left_Bmp);
				Util.recycleBitmap(right_Bmp);
				Util.recycleBitmap(top_Bmp);
				return null;
			} catch (OutOfMemoryError ome) {
				Util.loge("Decoding Frame: OutofMemmory Error:" + ome);
				Util.recycleBitmap(left_Bmp);
				Util.recycleBitmap(right_Bmp);
				Util.recycleBitmap(top_Bmp);
				return null;
			}

			return _photoFrame;
		}

		/**
		 * The stream is closed in finally whether or not decoding throws; an error while closing
		 * is only logged.
		 */
		private Bitmap decodeBitmapFromAsset(final String path) throws IOException {
			final InputStream is = assets.open(path);
			Bitmap temp;
			try {
				temp = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					Util.loge("" + e);
				}
			}
			return temp;
		}

		@Override
		protected void onPostExecute(PhotoFrame result) {
			super.onPostExecute(result);
			// Runs on the UI thread; a null result keeps the current frame.
			if (result != null)
				frameCreator.setPhotoFrame(result);
		}
	}
}
