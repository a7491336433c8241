/*
 * Runs one store purchase in its own activity: onCreate takes the product id from the intent and
 * launches the billing flow with this activity as listener, and onPurchasesUpdated keeps every
 * purchase in GDCoinUtil, starts GDCoinAction, reports the outcome to GDSDKTest as result type 3
 * and finishes.
 */
package com.gd.platform.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gd.platform.action.GDCoinAction;
import com.gd.platform.constant.GDEventType;
import com.gd.platform.test.GDSDKTest;
import com.gd.platform.util.GDCoinUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Store pay of one product ("proItemid"): the store's purchase is kept (GDCoinUtil) and sent to
 * the GD API by GDCoinAction; the game learns whether the store was paid (GDSDKTest type 3).
 */
public class GdSingleGooglePlayActivity extends Activity implements BillingClient.PurchasesUpdatedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a HashMap under "PROXY_INTENT_DATA" whose "proItemid" entry is the
        // product to buy.
        HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("PROXY_INTENT_DATA");
        new BillingClient(this, this).launchBillingFlow(this, data.get("proItemid"));
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        JSONObject result = new JSONObject();
        result.put("point", 0);
        // An OK code with a null or empty list counts as failure; success needs at least one
        // purchase, whatever each one's PurchaseState.
        if (responseCode == BillingClient.OK && purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                JSONObject status = new JSONObject();
                status.put("PurchaseState", purchase.getPurchaseState());
                status.put("OrderId", purchase.getOrderId());
                status.put("OriginalJson", purchase.getOriginalJson());
                status.put("Sku", purchase.getSku());
                // Keyed by store order id, so a purchase reported twice replaces its earlier
                // entry.
                GDCoinUtil.save(this, purchase.getOrderId(), status.toJSONString());
            }
            GDCoinAction coinAction = new GDCoinAction(getApplicationContext());
            coinAction.handlerLogEvent(GDEventType.GD_EVENT_TYPE_PURCHASE_SUCCESS, null);
            coinAction.start();
            result.put("state", true);
        } else {
            result.put("state", false);
        }
        GDSDKTest.getIntance().handlerResult(3, result.toJSONString());
        finish();
    }
}
