// Stand-in for Crashlytics: keys and exceptions go to android.util.Log (tag "Crashlytics"). No network.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Crashlytics sInstance = new Crashlytics();

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return sInstance;
    }

    public static void logException(Throwable throwable) {
        // Only written to Log.e in this stub, whereas Crashlytics records it as a non-fatal
        // report.
        Log.e(TAG, "logException", throwable);
    }

    public static class Core {
        public void setString(String key, String value) {
            Log.d(TAG, "setString " + key + " = " + value);
        }
    }
}
