package com.obmevio.android.home.gift;

/**
 * What the host reads to send a gift code, and where it answers with the message to show.
 */
public interface GiftResultCallback {
    String getServerCode();

    String getRoleId();

    String getRoleName();

    String getGiftCode();

    void setResult(String message);
}
