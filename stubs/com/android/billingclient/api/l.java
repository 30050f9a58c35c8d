// Stand-in for the Play Billing client (outside code, not served): the product details listener.
package com.android.billingclient.api;

import java.util.List;

public interface l {

    void onSkuDetailsResponse(int responseCode, List<j> skuDetailsList);
}
