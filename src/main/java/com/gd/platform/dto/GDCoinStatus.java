package com.gd.platform.dto;

/**
 * One store purchase the GD API has not yet confirmed: its store order id and its data as JSON
 * (PurchaseState, OrderId, OriginalJson, Sku, and gdOrderId and sv once a GD order exists).
 */
public class GDCoinStatus {
    private String gpOrderId;
    private String statusData;

    public String getGpOrderId() {
        return gpOrderId;
    }

    public void setGpOrderId(String gpOrderId) {
        this.gpOrderId = gpOrderId;
    }

    public String getStatusData() {
        return statusData;
    }

    public void setStatusData(String statusData) {
        this.statusData = statusData;
    }
}
