// Stand-in for the Facebook SDK's ShareContent: the common type of what ShareApi posts.
package com.facebook.share.model;

public abstract class ShareContent {
}
