// Stand-in for the Play Billing client (outside code, not served): the connection listener.
package com.android.billingclient.api;

public interface d {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
