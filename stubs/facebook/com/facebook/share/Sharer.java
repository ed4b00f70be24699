// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only what this app calls.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private Result() {
        }
    }
}
