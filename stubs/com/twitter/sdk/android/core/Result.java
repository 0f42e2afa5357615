// Stand-in for the Twitter kit's Result: the answer of a call.
package com.twitter.sdk.android.core;

/**
 * Holds only data, with no response field, unlike the Twitter kit's Result.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
