/*
 * The same local photo grid, differing only in its mICTag value.
 */
package com.brarovan.fragments.selection;

public class FolderPhotosFragment extends LocalPhotoGridFragment {
	public static final String TAG = "folderphotosfragment";

	public FolderPhotosFragment() {
		mICTag = "folderphotosfragment";
	}
}
