/*
 * The same local photo grid, shown under the title RECENTS with its own mICTag.
 */
package com.brarovan.fragments.selection;

public class RecentPhotosFragment extends LocalPhotoGridFragment {
	public static final String TAG = "recentphotosfragment";

	public RecentPhotosFragment() {
		mICTag = "recentphotosfragment";
	}

    @Override
    public String getTitle() {
        return "RECENTS";
    }
}
