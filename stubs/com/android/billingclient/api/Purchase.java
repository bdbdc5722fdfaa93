/*
 * Keeps only the SKU, the token and the acknowledgement, while the real Purchase parses the
 * store's JSON.
 */
package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's purchase: one paid product of the account.
 */
public class Purchase {

    private final String sku;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
