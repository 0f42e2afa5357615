// Stand-in for the Facebook SDK's AccessToken: a local sign-in token, no network. It never expires.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken sCurrent;

    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String userId, Set<String> permissions) {
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /** Set by the LoginManager stand-in; null signs out. */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    /** Local tokens never expire, so there is nothing to refresh. */
    public static void refreshCurrentAccessTokenAsync() {
    }

    public boolean isExpired() {
        // Always false in this stub, whereas the SDK's token compares its expiry date with the
        // current time.
        return false;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
