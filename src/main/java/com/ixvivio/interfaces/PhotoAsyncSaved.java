/*
 * Callback interface that receives the Uri and destination File of a saved photo.
 */
package com.ixvivio.interfaces;

import android.net.Uri;

import java.io.File;

public interface PhotoAsyncSaved {
	public void onPhotoSaved(final Uri uri, final File destFile);
}
