/*
 * Takes a Throwable stored under the "exception" key of a nested Bundle extra and reports it to
 * Crashlytics as a non-fatal exception; any Exception raised while unpacking or reporting is
 * swallowed.
 */
package com.brarovan.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

public class ExceptionCatchingServices extends IntentService {
    private static final String TAG = "ExceptionCatchService";

    public ExceptionCatchingServices() {
        super(TAG);
    }

    public ExceptionCatchingServices(String name) {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try{
            Bundle bundle = intent.getBundleExtra("com.brarovan.receivers.Exception");

            if(bundle != null) {
                // The stored value must be a Serializable Throwable; anything else fails the cast,
                // and the catch below absorbs that.
                Throwable throwable = (Throwable) bundle.getSerializable("exception");

                if(throwable != null) {
                    Crashlytics.logException(throwable);
                }
            }

        }catch (Exception e){

        }
    }
}
