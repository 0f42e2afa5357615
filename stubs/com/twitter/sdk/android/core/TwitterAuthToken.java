// Stand-in for the Twitter kit's TwitterAuthToken: holds the token and secret; nothing checks them.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
