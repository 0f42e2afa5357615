/*
 * Tutorial page that only inflates a fixed layout and has no logic of its own. The constructor
 * copies TAG into the inherited mICTag, and getTitle returns the same TAG, so one string names the
 * page in both places.
 */
package com.brarovan.tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarovan.fragments.BaseFragment;
import com.ixvivio.brarovan.R;

/**
 * Tutorial page with a hint on moving and zooming a photo, with no interaction of its own.
 */
public class TutorialGestureFragment extends BaseFragment
{
	public static final String TAG = "TGestures";

	public TutorialGestureFragment()
	{
		super();
		mICTag = TAG;
	}

	@Override
	public String getTitle()
	{
		return TAG;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// With no parent passed to inflate, the layout root's own layout params are not applied at
		// inflation time.
		return inflater.inflate(R.layout.fragment_tutorial_gestures, null);
	}
}
