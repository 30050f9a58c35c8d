// Stand-in for the old Google Play in-app-billing helper (outside code, not served): a purchase.
package com.google.billing.v3;

public class c {
    String itemType;
    String token;
    String orderId;
    String originalJson;
    String signature;

    /** Item type, "inapp" or "subs". */
    public String a() {
        return itemType;
    }

    /** Purchase token. */
    public String b() {
        return token;
    }

    public String c() {
        return orderId;
    }

    /** The purchase data as the store sent it. */
    public String e() {
        return originalJson;
    }

    public String f() {
        return signature;
    }
}
