// Stand-in for the Facebook SDK's LoginManager: a log-in grants the asked permissions to a local
// user at once (no network, no dialog) and calls the registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    /** The user id of the local account. */
    public static final String LOCAL_USER_ID = "1000000000000001";

    private static final LoginManager sInstance = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager,
                                              FacebookCallback<LoginResult> callback) {
        // The callbackManager is ignored in this stub, whereas the SDK registers the callback with
        // it and delivers results through its onActivityResult.
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The activity is unused and no dialog opens here, whereas the SDK starts its log-in
        // screen from it.
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        // The new token keeps what the current one already had, plus the asked permissions.
        Set<String> all = new HashSet<>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null) {
            all.addAll(current.getPermissions());
        }
        AccessToken token = new AccessToken(LOCAL_USER_ID, all);
        AccessToken.setCurrentAccessToken(token);
        final LoginResult result = new LoginResult(token, new HashSet<>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> callback;
                synchronized (LoginManager.this) {
                    callback = mCallback;
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
