// Stand-in for Crashlytics Answers: events go to android.util.Log (tag "Answers"). No network.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logEvent(String eventName) {
        Log.d(TAG, "logEvent " + eventName);
    }

    public void logEvent(String eventName, EventAttributes attributes) {
        Log.d(TAG, "logEvent " + eventName + " " + attributes);
    }
}
