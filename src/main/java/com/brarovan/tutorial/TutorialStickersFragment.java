/*
 * Adds only its tag constant to BaseFragment and declares no view of its own.
 */
package com.brarovan.tutorial;

import com.brarovan.fragments.BaseFragment;

public class TutorialStickersFragment extends BaseFragment{
	
	public static final String TAG = "TStickers";
}
