package com.obmevio.android.home.gift;

/**
 * Set by the host: sends the gift code that the gift screen took.
 */
public interface GiftClickListener {
    void onSendClick(GiftResultCallback callback);
}
