package com.gd.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.gd.platform.view.GDBaseView;

/**
 * Base of the SDK's dialogs: inflates the layout, sets each view field from the id of its name,
 * then runs onCreate.
 */
public abstract class GDBaseDialog extends Dialog {

    protected Activity activity;

    public GDBaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = onCreateView();
        GDBaseView.bindViews(this, view);
        setContentView(view);
        setCancelable(false);
        onCreate();
    }

    public abstract View onCreateView();

    public void onCreate() {
    }
}
