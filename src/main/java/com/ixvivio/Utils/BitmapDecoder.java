/*
 * Opens an asset stream, decodes it with or without options, and always closes the stream, even
 * when decoding throws.
 */
package com.ixvivio.Utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    /**
     * Decodes an image from the assets. opts may be null. When a decode with opts fails (for
     * example because opts.inBitmap can't be reused), null is returned, so the caller can retry
     * without opts.
     */
    public static Bitmap decodeBitmapFromAsset(AssetManager assets, String path,
                                               BitmapFactory.Options opts) throws IOException {
        InputStream is = assets.open(path);
        try {
            // On this path an IllegalArgumentException propagates rather than becoming null. In
            // both branches, decodeStream returns null for data it cannot decode.
            if (opts == null) {
                return BitmapFactory.decodeStream(is);
            }
            try {
                return BitmapFactory.decodeStream(is, null, opts);
            } catch (IllegalArgumentException e) {
                return null;
            }
        } finally {
            Util.closeSilently(is);
        }
    }
}
