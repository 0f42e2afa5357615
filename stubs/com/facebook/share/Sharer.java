// Stand-in for the Facebook SDK's Sharer: only its Result (the id of the new post) is used.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String mPostId;

        Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
