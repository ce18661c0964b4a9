package com.facebook.share;

/** Stand-in for Facebook Sharing: what a share hands back. */
public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
