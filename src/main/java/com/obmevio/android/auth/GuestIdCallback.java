package com.obmevio.android.auth;

/**
 * The host hands back the guest id of a guest login it handled itself.
 */
public interface GuestIdCallback {
    /**
     * The host calls this after its own guest login, passing the id it obtained.
     */
    void setGuestId(String guestId);
}
