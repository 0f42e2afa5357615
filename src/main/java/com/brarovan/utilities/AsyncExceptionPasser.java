/*
 * Forwards an exception to ExceptionBroadCastReceiver's static broadcast method and does nothing
 * else.
 */
package com.brarovan.utilities;

import com.brarovan.receivers.ExceptionBroadCastReceiver;

public class AsyncExceptionPasser {

	public static void addException(Exception e) {
		ExceptionBroadCastReceiver.BroadCastException(e);
	}

}
