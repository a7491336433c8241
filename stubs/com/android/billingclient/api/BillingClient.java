/*
 * Stand-in for the app store's billing client (in-app purchases). There is no store here: every
 * purchase flow answers unpaid (USER_CANCELED), and only a test's own call to setPurchase makes
 * the next flow for that product answer with that purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private static Purchase nextPurchase;

    /** The purchase the next flow for its product answers with (a test's own call). */
    public static void setPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    private final PurchasesUpdatedListener listener;

    public BillingClient(Activity activity, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void launchBillingFlow(Activity activity, String sku) {
        Purchase purchase = nextPurchase;
        Log.i("BillingClient", "purchase flow for " + sku);
        if (purchase != null && purchase.getSku().equals(sku)) {
            nextPurchase = null;
            listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(USER_CANCELED, null);
        }
    }
}
