/*
 * Blank tutorial page that inflates an empty layout and does nothing else. As on the other
 * tutorial pages, TAG serves both as the inherited mICTag set in the constructor and as the title
 * that getTitle returns.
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
 * Empty tutorial page, shown in place of the one-stop page while the arrow overlay is open.
 */
public class TutorialNoneFragment extends BaseFragment
{
	public static final String TAG = "TNone";

	public TutorialNoneFragment()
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
		return inflater.inflate(R.layout.empty_layout, null);
	}
}
