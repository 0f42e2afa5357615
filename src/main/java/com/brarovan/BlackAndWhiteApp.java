/*
 * Runs once per process before any activity or service starts. It initialises Parse with the app
 * id and client key from string resources, then the Facebook SDK, then Twitter, so later code can
 * use those services.
 */
package com.brarovan;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.ixvivio.brarovan.R;
import com.parse.Parse;
import com.twitter.sdk.android.core.Twitter;

/**
 * The app's Application: hands the outside services their Context once, at start.
 */
public class BlackAndWhiteApp extends Application {

    public interface OnBWCrashDetectionListener {
        void onAppCrashedLastTime();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_client_key));
        FacebookSdk.sdkInitialize(this);
        Twitter.initialize(this);
    }
}
