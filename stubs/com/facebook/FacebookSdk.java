// Stand-in for the Facebook SDK's FacebookSdk: sdkInitialize records where the local account's
// posts are kept (<filesDir>/facebook_posts; <java.io.tmpdir>/facebook_posts if never initialised)
// and starts signed out. No network.
package com.facebook;

import android.content.Context;

import java.io.File;

public final class FacebookSdk {
    private static File sPostsDir;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sPostsDir = new File(context.getFilesDir(), "facebook_posts");
        // The SDK's sdkInitialize instead loads a token cached from an earlier session.
        AccessToken.setCurrentAccessToken(null);
    }

    /** The folder that stands for the account's posts (used by the ShareApi stand-in). */
    public static synchronized File getPostsDir() {
        return sPostsDir != null ? sPostsDir
                : new File(System.getProperty("java.io.tmpdir"), "facebook_posts");
    }
}
