package com.gd.platform.activity;

import android.app.Activity;
import android.os.Bundle;

import com.gd.platform.action.GDCoinAction;

/**
 * Sends the store purchases the GD API has not confirmed yet (GDCoinAction).
 */
public class GdCheckPurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GDCoinAction(getApplicationContext()).start();
        finish();
    }
}
