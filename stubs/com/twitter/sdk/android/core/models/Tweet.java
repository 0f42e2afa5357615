// Stand-in for the Twitter kit's Tweet: a posted status (a type only).
package com.twitter.sdk.android.core.models;

public class Tweet {
}
