// Stand-in for the Twitter kit's Callback: the stand-in services call it on the main thread.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
