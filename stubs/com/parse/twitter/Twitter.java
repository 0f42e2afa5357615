// Stand-in for the Parse SDK's com.parse.twitter.Twitter: the signed-in Twitter identity.
package com.parse.twitter;

/**
 * Immutable here; the Parse SDK's Twitter also has setters and signRequest for signing HTTP
 * requests.
 */
public class Twitter {
    private final String mUserId;
    private final String mScreenName;
    private final String mAuthToken;
    private final String mAuthTokenSecret;

    public Twitter(String userId, String screenName, String authToken, String authTokenSecret) {
        mUserId = userId;
        mScreenName = screenName;
        mAuthToken = authToken;
        mAuthTokenSecret = authTokenSecret;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getScreenName() {
        return mScreenName;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getAuthTokenSecret() {
        return mAuthTokenSecret;
    }
}
