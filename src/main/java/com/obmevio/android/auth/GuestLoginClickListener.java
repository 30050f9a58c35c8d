package com.obmevio.android.auth;

/**
 * Set by a host that handles guest login itself; called when the guest button is pressed.
 */
public interface GuestLoginClickListener {
    /**
     * The host finishes its own login, then hands the id back through the callback.
     */
    void onClick(GuestIdCallback callback);
}
