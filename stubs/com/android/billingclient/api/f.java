// Stand-in for the Play Billing client (outside code, not served): the consume listener.
package com.android.billingclient.api;

public interface f {

    void onConsumeResponse(int responseCode, String purchaseToken);
}
