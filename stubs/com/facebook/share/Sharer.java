// Stand-in for the Facebook SDK (sign-in and share service): what a finished share gives.
package com.facebook.share;

public interface Sharer {
    final class Result {
        public Result() {
        }
    }
}
