/*
 * Stand-in for the app store's purchase record (see BillingClient): order id, product, state
 * (0 purchased) and the store's original JSON.
 */
package com.android.billingclient.api;

public class Purchase {

    private final String orderId;
    private final String sku;
    private final int purchaseState;
    private final String originalJson;

    public Purchase(String orderId, String sku, int purchaseState, String originalJson) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.originalJson = originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
