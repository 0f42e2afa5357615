// Stand-in for the Twitter kit's TwitterSession: a signed-in user, kept as given.
package com.twitter.sdk.android.core;

/**
 * Has no getters, unlike the Twitter kit's getAuthToken, getUserId and getUserName.
 */
public class TwitterSession {
    private final TwitterAuthToken mAuthToken;
    private final long mUserId;
    private final String mUserName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        mAuthToken = authToken;
        mUserId = userId;
        mUserName = userName;
    }
}
