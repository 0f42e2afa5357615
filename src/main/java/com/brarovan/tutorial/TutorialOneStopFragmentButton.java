/*
 * Fragment that inflates the one-stop tutorial layout and turns its finger image with
 * setRotationAngle(90). It adds nothing beyond that, its tag and its title.
 */
package com.brarovan.tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarovan.fragments.BaseFragment;
import com.ixvivio.brarovan.R;

public class TutorialOneStopFragmentButton extends BaseFragment
{
	public static final String TAG = "TStop";

	public TutorialOneStopFragmentButton()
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
		View v =  inflater.inflate(R.layout.fragment_tutorial_onestop,null);
		TutorialRotatedImageView finger_iv = (TutorialRotatedImageView)v.findViewById(R.id.finger_iv);
		finger_iv.setRotationAngle(90);

		return v;
	}
}
