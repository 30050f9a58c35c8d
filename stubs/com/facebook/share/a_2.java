// Stand-in for the Facebook SDK (outside code, not served): the sharer and its result.
package com.facebook.share;

public final class a_2 {

    private a_2() {
    }

    /**
     * A finished share.
     */
    public static class a_3 {
    }
}
