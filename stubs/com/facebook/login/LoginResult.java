// Stand-in for the Facebook SDK's LoginResult: the token and the permissions one log-in granted.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken mAccessToken;
    private final Set<String> mRecentlyGranted;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
        mAccessToken = accessToken;
        mRecentlyGranted = recentlyGrantedPermissions;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return mRecentlyGranted;
    }
}
