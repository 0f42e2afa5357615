// Stand-in for the Parse SDK's ParseTwitterUtils: logIn signs a local Twitter user in at once (no
// network, no dialog) and calls done(user, null) on the main thread; getTwitter gives that identity.
package com.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.parse.twitter.Twitter;

public final class ParseTwitterUtils {
    /** The local Twitter identity that logIn signs in. */
    public static final String LOCAL_USER_ID = "2000000001";
    public static final String LOCAL_SCREEN_NAME = "local_user";
    public static final String LOCAL_AUTH_TOKEN = "local-auth-token";
    public static final String LOCAL_AUTH_TOKEN_SECRET = "local-auth-token-secret";

    private static Twitter sTwitter = new Twitter(null, null, null, null);

    private ParseTwitterUtils() {
    }

    /**
     * Needs no initialize call and ignores context; the Parse SDK throws IllegalStateException
     * unless ParseTwitterUtils.initialize ran first.
     */
    public static void logIn(Context context, final LogInCallback callback) {
        synchronized (ParseTwitterUtils.class) {
            sTwitter = new Twitter(LOCAL_USER_ID, LOCAL_SCREEN_NAME, LOCAL_AUTH_TOKEN, LOCAL_AUTH_TOKEN_SECRET);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(new ParseUser(), null);
            }
        });
    }

    /** Never null; its fields are null until logIn. */
    public static synchronized Twitter getTwitter() {
        return sTwitter;
    }

    static synchronized void signOut() {
        sTwitter = new Twitter(null, null, null, null);
    }
}
