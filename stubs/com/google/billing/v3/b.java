// Stand-in for the old Google Play in-app-billing helper (outside code, not served): the inventory, product
// details and purchases by product id.
package com.google.billing.v3;

import java.util.HashMap;
import java.util.Map;

public class b {
    final Map<String, e> details = new HashMap<String, e>();
    final Map<String, c> purchases = new HashMap<String, c>();

    public boolean d(String sku) {
        return details.containsKey(sku);
    }

    public e a(String sku) {
        return details.get(sku);
    }

    public boolean c(String sku) {
        return purchases.containsKey(sku);
    }

    public c b(String sku) {
        return purchases.get(sku);
    }
}
