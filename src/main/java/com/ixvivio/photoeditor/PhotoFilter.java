/*
 * Turns packed ARGB int arrays into filtered copies: setFilter picks an effect method by enum, and
 * each method reads input and writes output over rows * cols elements. Every effect that setFilter
 * dispatches keeps each pixel's alpha. Several effects remap each channel through 256-entry lookup
 * tables loaded from the first row of a PNG under mapping/ in the assets. These tables and the
 * bitmap reused for decoding them are static, shared by every instance. The instance field
 * previous records which effect ran last, so a table effect reloads its PNG only when another
 * effect ran in between; some effects also blend by squared distance from the array's centre in
 * 10-bit fixed point.
 */
package com.ixvivio.photoeditor;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvivio.Utils.BitmapDecoder;
import com.ixvivio.Utils.Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Applies the photo effects to ARGB pixel arrays.
 * */

@SuppressWarnings("unused")
public class PhotoFilter {

	private AssetManager assets;

	private static final int alpha = 0xFF000000;
	/**
	 * Per-channel lookup tables indexed by an input channel value 0-255; create_MAPPING fills
	 * them, using mapping_red as the raw pixel buffer while loading.
	 */
	public static final int[] mapping_red = new int[256];
	public static final int[] mapping_green = new int[256];
	public static final int[] mapping_blue = new int[256];
	/**
	 * Last decoded mapping bitmap, kept so the next decode can reuse its memory through
	 * options.inBitmap.
	 */
	private static Bitmap map;
	private static BitmapFactory.Options options = null;
	/**
	 * Set false after a failed reuse decode in decodeBitmapFromAsset, which then decodes plainly;
	 * each new PhotoFilter sets it back to true.
	 */
	private static boolean useInBitmap;
	/**
	 * Code of the last effect run, from NORMAL 0 to BOSCH 15, one per effect; -1 from the
	 * constructor makes the first table effect load its table. Effects without a table still set
	 * it, so NORMAL between two LAVENDER calls forces a reload.
	 */
	private int previous;

	/**
	 * Resets the static decode options and reuse flag, so creating another instance changes
	 * decoding for all of them; inMutable makes the decoded map mutable, which BitmapFactory
	 * requires of a bitmap later passed as inBitmap.
	 */
	public PhotoFilter(final AssetManager _assets) {
		assets = _assets;
		previous = -1;
		useInBitmap = true;
		options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inSampleSize = 1;
	}

	/**
	 * input and output must hold at least rows * cols elements. HOLGAART runs effect_AMBER, which
	 * loads the amber table, and the default case copies input unchanged like NORMAL.
	 */
	public void setFilter(final int[] input, final int[] output, final int rows, final int cols,
			final PhotoEffects effect) {
		switch (effect) {
		case SOMBER:
			effect_SOMBER(input, output, rows, cols);
			break;
		case SILVA:
			effect_SILVA(input, output, rows, cols);
			break;
		case POSTERIZE:
			effect_POSTER(input, output, rows, cols);
			break;
		case NOCTURNA:
			effect_NOCTURNA(input, output, rows, cols);
			break;
		case ALAJUELA:
			effect_ALAJUELA(input, output, rows, cols);
			break;
		case LAVENDER:
			effect_LAVENDER(input, output, rows, cols);
			break;
		case XZIRE:
			effect_XZIRE(input, output, rows, cols);
			break;
		case MOONLIGHT:
			effect_MOONLIGHT(input, output, rows, cols);
			break;
		case BOSCH:
			effect_BOSCH(input, output, rows, cols);
			break;
		case CHROMIZE:
			effect_CHROMIZE(input, output, rows, cols);
			break;
		case EUPHORIA:
			effect_EUPHORIA(input, output, rows, cols);
			break;
		case BONZANA:
			effect_BONZANA(input, output, rows, cols);
			break;
		case HOLGAART:
			effect_AMBER(input, output, rows, cols);
			break;
		case MALBER:
			effect_MALBER(input, output, rows, cols);
			break;
		case BLIZZ:
			effect_BLIZZ(input, output, rows, cols);
			break;
		case NORMAL:
			effect_NORMAL(input, output, rows, cols);
			break;
		default:
			effect_NORMAL(input, output, rows, cols);
			break;
		}
	}

	/**
	 * Loads mapping/<filename>.png and splits its first 256 pixels into the three tables; with no
	 * AssetManager it returns at once and the tables keep their values.
	 */
	private void create_MAPPING(final String filename) {

		if (assets == null)
			return;
		final String path = "mapping/" + filename + ".png";
		try {
			// try to reuse the previous map bitmap
			options.inBitmap = map;
			Bitmap temp = BitmapDecoder.decodeBitmapFromAsset(assets, path, options);

			// if not created create again and recycle old
			if (temp == null || temp.isRecycled()) {
				temp = BitmapDecoder.decodeBitmapFromAsset(assets, path, null);

				map.recycle();
				map = null;
			}

			// Reads 256 pixels of row 0 as raw ARGB, so the image must be at least 256 wide; a
			// narrower one makes getPixels throw, which the catch below logs.
			temp.getPixels(mapping_red, 0, 256, 0, 0, 256, 1);

			// Red is extracted last because it overwrites the raw value that blue and green still
			// read. Example: 0xFF336699 gives blue 153, green 102, red 51.
			for (int i = 0; i < 256; ++i) {
				mapping_blue[i] = mapping_red[i] & 0x000000FF;
				mapping_green[i] = (mapping_red[i] >> 8) & 0x000000FF;
				mapping_red[i] = (mapping_red[i] >> 16) & 0x000000FF;
			}

			// Becomes the reuse target for the next table decode.
			map = temp;
		} catch (Exception e) {
			Util.loge("Exception: " + e);
		} catch (OutOfMemoryError e) {

		}
	}

	/**
	 * Decodes an asset, reusing the static map bitmap while the reuse flag is on. The result then
	 * becomes the new map, so a later reuse decode may write into the returned bitmap's memory.
	 * Returns null for a null AssetManager or path; an IOException from opening the asset
	 * propagates.
	 */
	public static Bitmap decodeBitmapFromAsset(final AssetManager assets, final String path)
			throws IOException {
		Bitmap bitmap = null;
		if (assets == null || path == null)
			return bitmap;

		InputStream is = assets.open(path);

		// Plain decode, taken once a reuse attempt has failed.
		if (!useInBitmap) {
			bitmap = BitmapFactory.decodeStream(is);
			Util.closeSilently(is);
			return bitmap;
		}

		// Needed because this static method can run before any PhotoFilter has set up options.
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		if (map != null) {
			options.inBitmap = map;
		}

		try {
			map = BitmapFactory.decodeStream(is, null, options);
		} catch (Exception e) {
			Util.loge("decoding map: " + e.toString());
			// Reuse stays off for later calls until another PhotoFilter is constructed.
			useInBitmap = false;
			// The old map is not the asset asked for, so null is returned.
			map = null;
		}

		Util.closeSilently(is);
		bitmap = map;

		return bitmap;
	}

	public void effect_SOMBER(final int[] input, final int[] output, final int rows, final int cols) {

		if (input == null || output == null) {
			return;
		}

		final int len = rows * cols;
		int a, r, g, b;
		for (int i = 0; i < len; i++) {
			a = (input[i] >> 24) & 0xff;
			r = (input[i] >> 16) & 0xff;
			g = (input[i] >> 8) & 0xff;
			b = input[i] & 0xff;

			// Weights 0.3, 0.4 and 0.3 sum to 1, so the grey stays in 0-255. Example: r=100,
			// g=200, b=50 gives 0.3*150 + 0.4*200 = 125 in all three channels.
			r = (int) (0.3 * (r + b) + 0.4 * g);
			g = b = r;
			output[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}

		previous = 1;
	}

	public void effect_POSTER(final int[] input, final int[] output, final int rows, final int cols) {

		if (input == null || output == null) {
			return;
		}

		int len = rows * cols;
		// The mask keeps alpha and the top three bits of each colour channel, giving 8 levels per
		// channel; e.g. a channel of 0x7F becomes 0x60.
		int posterize = 0xffe0e0e0;
		for (int i = 0; i < len; i++) {
			output[i] = input[i] & posterize;
		}
		previous = 2;
	}

	public void effect_NORMAL(final int[] input, final int[] output, final int rows, final int cols) {
		if (input == null || output == null)
			return;
		// Copies rows * cols elements; arraycopy throws if either array is shorter.
		System.arraycopy(input, 0, output, 0, rows * cols);
		previous = 0;
	}

	/**
	 * Shared body of the pure table effects: each channel is replaced by its table entry, so the
	 * tables must already hold the wanted effect's values.
	 */
	private void effect_MAPPING(final int[] input, final int[] output, final int rows, final int cols) {

		if (input == null || output == null) {
			return;
		}

		final int len = rows * cols;
		int a, r, g, b;
		for (int i = 0; i < len; i++) {
			a = (input[i] >> 24) & 0xff;
			r = (input[i] >> 16) & 0xff;
			g = (input[i] >> 8) & 0xff;
			b = input[i] & 0xff;

			r = (mapping_red[r]);
			g = (mapping_green[g]);
			b = (mapping_blue[b]);

			output[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
	}

	public void effect_OVERLAY_MAPPING(final int[] input, final int[] output, final int rows,
			final int cols) {
	}

	/**
	 * This effect and the ones up to EUPHORIA follow one pattern with codes 3 to 9: load their
	 * table only when another effect ran last, then map.
	 */
	public void effect_LAVENDER(final int[] input, final int[] output, final int rows, final int cols) {
		if (previous != 3) {
			create_MAPPING("lavender");
		}
		effect_MAPPING(input, output, rows, cols);
		previous = 3;
	}

	public void effect_ALAJUELA(final int[] input, final int[] output, final int rows, final int cols) {
		if (previous != 4) {
			create_MAPPING("alajuela");
		}
		effect_MAPPING(input, output, rows, cols);
		previous = 4;
	}

	public void effect_CHROMIZE(final int[] input, final int[] output, final int rows, final int cols) {
		if (previous != 5) {
			create_MAPPING("chromize");
		}
		effect_MAPPING(input, output, rows, cols);
		previous = 5;
	}

	/**
	 * Reached from setFilter through HOLGAART.
	 */
	public void effect_AMBER(final int[] input, final int[] output, final int rows, final int cols) {
		if (previous != 6) {
			create_MAPPING("amber");
		}
		effect_MAPPING(input, output, rows, cols);
		previous = 6;
	}

	public void effect_MALBER(final int[] input, final int[] output, final int rows, final int cols) {
		if (previous != 7) {
			create_MAPPING("malber");
		}
		effect_MAPPING(input, output, rows, cols);
		previous = 7;
	}

	public void effect_BONZANA(final int[] input, final int[] output, final int rows, final int cols) {
		if (previous != 8) {
			create_MAPPING("bonzana");
		}
		effect_MAPPING(input, output, rows, cols);
		previous = 8;
	}

	public void effect_EUPHORIA(final int[] input, final int[] output, final int rows, final int cols) {
		if (previous != 9) {
			create_MAPPING("euphoria");
		}
		effect_MAPPING(input, output, rows, cols);
		previous = 9;
	}

	public void effect_SILVA(final int[] input, final int[] output, final int rows, final int cols) {

		if (input == null || output == null) {
			return;
		}

		if (previous != 10) {
			create_MAPPING("silva");
		}
		previous = 10;
		final int len = rows * cols;
		int a, r, g, b;
		for (int i = 0; i < len; ++i) {
			a = (input[i] >> 24) & 0xff;
			r = (input[i] >> 16) & 0xff;
			g = (input[i] >> 8) & 0xff;
			b = input[i] & 0xff;

			r = (mapping_red[r]);
			g = (mapping_green[g]);
			// Adds half the mapped green to the mapped blue and caps the sum; e.g. mapped blue 220
			// plus mapped green 100 gives 270, clamped to 255.
			b = (mapping_blue[b] + (g >> 1));

			b = (b >= 255) ? 255 : b;

			output[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
	}

	public void effect_MOONLIGHT(final int[] input, final int[] output, final int rows, final int cols) {

		if (input == null || output == null) {
			return;
		}

		// dstMax is the squared distance from the centre to a corner, so dst below runs from 0 at
		// the centre to about 1024 at the corners.
		final int dstMax = (rows * rows + cols * cols) >> 2;
		int i, j, dj, di, dst, mdst;
		int a, r, g, b, index = 0;
		int halfRows = rows >> 1;
		int halfCols = cols >> 1;
		int fullWeight = 1024;

		if (previous != 11) {
			create_MAPPING("moonlight");
		}
		previous = 11;

		// index advances with j fastest, so element i * rows + j is treated as coordinate (j, i)
		// around centre (halfRows, halfCols).
		for (i = 0; i < cols; i++) {
			for (j = 0; j < rows; j++) {
				dj = j - halfRows;
				di = i - halfCols;
				dst = (dj * dj + di * di);
				// With rows = cols = 100, dstMax is 5000. A pixel 25 from the centre on both axes
				// gives 1250 << 10 / 5000 = 256. The shift is done in long, since dj*dj + di*di
				// reaches 2^21 on photos of a few megapixels.
				dst = (int) (((long) dst << 10) / dstMax);
				// mdst weights the mapped colour and dst the original; the two sum to 1024, so
				// each >> 10 below gives their weighted mean.
				mdst = fullWeight - dst;

				a = (input[index] >> 24) & 0xff;
				r = (input[index] >> 16) & 0xff;
				g = (input[index] >> 8) & 0xff;
				b = input[index] & 0xff;

				// Blend the mapped colour towards the original pixel as the
				// distance from the centre grows (10-bit fixed point ratio).

				r = ((mapping_red[r]) * mdst + r * dst);
				r >>= 10;

				g = ((mapping_green[g]) * mdst + g * dst);
				g >>= 10;

				b = ((mapping_blue[b]) * mdst + b * dst);
				b >>= 10;

				output[index] = (a << 24) | (r << 16) | (g << 8) | b;
				index++;
			}
		}
	}

	public void effect_NOCTURNA(final int[] input, final int[] output, final int rows, final int cols) {

		if (input == null || output == null) {
			return;
		}

		int len = rows * cols;
		int a, r, g, b;
		int gray;
		for (int i = 0; i < len; i++) {
			a = (input[i] >> 24) & 0xff;
			r = (input[i] >> 16) & 0xff;
			g = (input[i] >> 8) & 0xff;
			b = input[i] & 0xff;

			// The weights sum to 32768, so >> 15 gives a weighted grey in 0-255, and each channel
			// is then scaled by gray/256. Example: r = g = b = 128 gives gray 128 and channels of
			// 64, darkening mid-tones.
			gray = (r * 6966 + g * 23436 + b * 2366) >> 15;
			r = (gray * r) >> 8;
			g = (gray * g) >> 8;
			b = (gray * b) >> 8;

			output[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
		previous = 12;
	}

	public void effect_BLIZZ(final int[] input, final int[] output, final int rows, final int cols) {

		if (input == null || output == null) {
			return;
		}

		if (previous != 13) {
			create_MAPPING("blizz");
		}
		previous = 13;
		final int len = rows * cols;
		for (int i = 0; i < len; i++) {
			int a = (input[i] >> 24) & 0xff;
			int r = (input[i] >> 16) & 0xff;
			int g = (input[i] >> 8) & 0xff;
			int b = input[i] & 0xff;

			r = mapping_red[r];
			g = mapping_green[g];
			b = mapping_blue[b];

			// Same grey scaling as NOCTURNA, applied to the mapped channels instead of the
			// original ones.
			int gray = (r * 6966 + g * 23436 + b * 2366) >> 15;
			r = (gray * r) >> 8;
			g = (gray * g) >> 8;
			b = (gray * b) >> 8;

			output[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
	}

	public void effect_XZIRE(final int[] input, final int[] output, final int rows, final int cols) {

		if (input == null || output == null) {
			return;
		}

		int halfRows = rows >> 1, halfCols = cols >> 1, dj, di, dst, mdst, a, r, g, b, index = 0;
		if (previous != 14) {
			create_MAPPING("xzire");
		}
		previous = 14;
		final int dstMax = (rows * rows + cols * cols) >> 2;
		final int fullWeight = 1024;
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < rows; j++) {
				dj = j - halfRows;
				di = i - halfCols;

				dst = (dj * dj + di * di);
				dst = (int) (((long) dst << 10) / dstMax);
				mdst = fullWeight - dst;

				a = (input[index] >> 24) & 0xff;
				r = (input[index] >> 16) & 0xff;
				g = (input[index] >> 8) & 0xff;
				b = input[index] & 0xff;

				// The mapped colour fades towards black with distance, while blue gains dst * 28 /
				// 1024, up to about 28 at the corners. At the centre dst is 0 and the mapped
				// colour passes unchanged.
				r = (mapping_red[r] * mdst) >> 10;
				g = (mapping_green[g] * mdst) >> 10;
				b = ((mapping_blue[b] * mdst) + (dst * 28)) >> 10;
				output[index] = (a << 24) | (r << 16) | (g << 8) | b;
				index++;
			}
		}
	}

	public void effect_BOSCH(final int[] input, final int[] output, final int rows, final int cols) {

		if (input == null || output == null) {
			return;
		}

		int halfRows = rows >> 1, halfCols = cols >> 1, dj, di, dst, mdst, r, g, b, a, index = 0;
		if (previous != 15) {
			create_MAPPING("bosch");
		}
		previous = 15;
		final int dstMax = (rows * rows + cols * cols) >> 2;
		final int fullWeight = 1024;
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < rows; j++) {
				dj = j - halfRows;
				di = i - halfCols;

				dst = (dj * dj + di * di);
				dst = (int) (((long) dst << 10) / dstMax);
				mdst = fullWeight - dst;

				a = (input[index] >> 24) & 0xff;
				r = (input[index] >> 16) & 0xff;
				g = (input[index] >> 8) & 0xff;
				b = input[index] & 0xff;

				// Like XZIRE but with small tints of dst, 2 * dst and 22 * dst; at a corner, where
				// dst is about 1024, red, green and blue approach 1, 2 and 22.
				r = ((mapping_red[r] * mdst) + dst) >> 10;
				g = ((mapping_green[g] * mdst) + (dst << 1)) >> 10;
				b = ((mapping_blue[b] * mdst) + (dst * 22)) >> 10;

				output[index] = (a << 24) | (r << 16) | (g << 8) | b;
				index++;
			}
		}
	}
}
