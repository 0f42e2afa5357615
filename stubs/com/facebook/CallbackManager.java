// Stand-in for the Facebook SDK's CallbackManager: the local sign-in answers directly, so
// onActivityResult has nothing to deliver and returns false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The SDK's manager returns true for results of requests it started.
                    return false;
                }
            };
        }
    }
}
