// Stand-in for the Play Billing client (outside code, not served): the purchases-updated listener.
package com.android.billingclient.api;

import java.util.List;

public interface i {

    void onPurchasesUpdated(int responseCode, List<h> purchases);
}
