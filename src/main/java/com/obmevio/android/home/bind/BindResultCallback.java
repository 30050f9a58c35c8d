package com.obmevio.android.home.bind;

/**
 * The host's answer to a bind.
 */
public interface BindResultCallback {
    /**
     * True when the host completed the bind, false otherwise.
     */
    void setBindResult(boolean success);
}
