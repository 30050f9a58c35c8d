// Stand-in for the Facebook SDK (outside code, not served): the sharer and its result.
package com.facebook.share;

public final class Sharer {

    private Sharer() {
    }

    /**
     * A finished share.
     */
    public static class Result {
    }
}
