// Stand-in for the Parse SDK's Parse: initialize records the Context whose SharedPreferences file
// "parse_local_store" (Context.getSharedPreferences("parse_local_store", MODE_PRIVATE)) is the
// local store: ParseInstallation writes to it and ParseConfig reads from it. No network.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

public final class Parse {
    /** The name of the SharedPreferences file used as the local store. */
    public static final String LOCAL_STORE = "parse_local_store";

    private static Context sContext;

    private Parse() {
    }

    public static synchronized void initialize(Context context, String applicationId, String clientKey) {
        // applicationId and clientKey are ignored in this stub, whereas the SDK uses them to reach
        // its server.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ParseTwitterUtils.signOut();
    }

    static synchronized Context context() {
        return sContext;
    }

    /** The local store, or null before initialize. */
    static SharedPreferences store() {
        Context context = context();
        return context != null ? context.getSharedPreferences(LOCAL_STORE, Context.MODE_PRIVATE) : null;
    }
}
