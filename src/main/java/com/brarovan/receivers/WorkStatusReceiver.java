/*
 * Carries upload results through broadcasts. Static helpers build an Intent whose Bundle holds an
 * upload item under "media" and a success flag under "success", and the receiver passes that
 * Bundle to a single registered listener. Registering a listener replaces any earlier one.
 */
package com.brarovan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarovan.sharing_services.UploadMedia;

public class WorkStatusReceiver extends BroadcastReceiver
{
	public static final String BROADCAST_ACTION = "com.brarovan.receivers.StatusBroadcast";
	public static final String BUNDLE_DATA = "com.brarovan.receivers.StatusData";

	private OnWorkStatusReceivedListener mOnWorkStatusReceivedListener;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{

			Bundle bundle = intent.getBundleExtra(BUNDLE_DATA);
			// With no listener registered the broadcast is dropped, and the Bundle may be null
			// when the extra is missing.
			if (mOnWorkStatusReceivedListener != null) mOnWorkStatusReceivedListener.onReceivedWork(bundle);
		}
		catch (Exception ee)
		{
		}
	}

	private static Bundle getDataBundleForUploadMedia(UploadMedia uploadMedia, boolean success)
	{
		Bundle bundle = new Bundle();
		bundle.putParcelable("media", uploadMedia);
		bundle.putBoolean("success", success);
		return bundle;
	}

	public static Intent getBroadcastIntentForUploadMedia(UploadMedia uploadMedia, boolean success)
	{
		Bundle bundle = getDataBundleForUploadMedia(uploadMedia, success);
		Intent mIntent = new Intent(BROADCAST_ACTION);
		mIntent.putExtra(BUNDLE_DATA, bundle);
		return mIntent;
	}

	public static interface OnWorkStatusReceivedListener
	{
		public void onReceivedWork(Bundle bundle);
	}

	public void addWorkStatusListener(OnWorkStatusReceivedListener _OnWorkStatusReceivedListener)
	{
		mOnWorkStatusReceivedListener = _OnWorkStatusReceivedListener;
	}

	public void removeWorkStatusListener(OnWorkStatusReceivedListener _OnWorkStatusReceivedListener)
	{
		// Clears the listener only when the given one is the current one, so a late remove cannot
		// drop a newer listener.
		if (mOnWorkStatusReceivedListener == _OnWorkStatusReceivedListener) mOnWorkStatusReceivedListener = null;
	}

}
