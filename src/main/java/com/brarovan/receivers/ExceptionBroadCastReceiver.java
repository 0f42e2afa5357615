/*
 * Passes exceptions between parts of the app over local broadcasts. A static helper wraps an
 * exception's cause in a Bundle and sends it locally, and the receiver starts a service with any
 * Bundle it receives. The one-argument helper uses a Context stored earlier with setContext and
 * does nothing until one is set.
 */
package com.brarovan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.brarovan.services.ExceptionCatchingServices;

/**
 * <p>
 * BroadCastReceiver that forwards received exceptions to {@link ExceptionCatchingServices}.
 * </p>
 * 
 */
@SuppressWarnings("UnusedDeclaration")
public class ExceptionBroadCastReceiver extends BroadcastReceiver
{
	
	private static final String TAG = "ExceptionBroadCast";
	
	private static Context mContext;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{

			// Intents without the bundle extra are ignored, and any error while starting the
			// service is swallowed.
			Bundle bundle = intent.getBundleExtra(BUNDLE_DATA);
			if (bundle != null)
			{
				Intent mIntent = new Intent(context, ExceptionCatchingServices.class);
				mIntent.putExtra(BUNDLE_DATA, bundle);
				context.startService(mIntent);
			}
		}
		catch (Exception ee)
		{
		}
	}
	
	public void setContext(Context context){
		mContext = context;
	}
	
	public static void BroadCastException(Exception ex){
		if(mContext!=null){
			BroadCastException(mContext, ex);
		}
	}
	
	public static void BroadCastException(Context context, Exception ex)
	{
		if (context != null)
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable(EXCEPTION_KEY, ex.getCause());
			Throwable cause = ex.getCause();
			// Only an exception that has a cause is broadcast; one without a cause sends nothing.
			if (cause != null)
			{
				Intent mIntent = new Intent(BROADCAST_ACTION);
				mIntent.putExtra(BUNDLE_DATA, bundle);
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
			}
		}

	}
	public static final String EXCEPTION_KEY = "exception";
	public static final String BROADCAST_ACTION = "com.brarovan.receivers.ExceptionBroadCast";
	public static final String BUNDLE_DATA = "com.brarovan.receivers.Exception";

}
