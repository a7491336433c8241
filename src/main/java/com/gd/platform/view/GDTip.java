/*
 * Builds a dialog that the back key and outside taps can't close. Each setter looks the text up by
 * resource name through ResLoader, adds it to one shared AlertDialog.Builder and returns this, so
 * calls chain, and show builds and displays the dialog.
 */
package com.gd.platform.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gd.utils.ResLoader;

/**
 * A tip dialog with a title, a message and one button; texts are string resource names.
 */
public class GDTip {

    private final Activity activity;
    private final AlertDialog.Builder builder;

    public GDTip(Activity activity) {
        this.activity = activity;
        // Because the dialog is not cancelable, the single button is the only way to close it.
        this.builder = new AlertDialog.Builder(activity).setCancelable(false);
    }

    public GDTip setTitle(String name) {
        builder.setTitle(ResLoader.getString(activity, name));
        return this;
    }

    public GDTip setMessage(String name) {
        builder.setMessage(ResLoader.getString(activity, name));
        return this;
    }

    public GDTip setOnSingleListener(String name, final SingleListener listener) {
        builder.setPositiveButton(ResLoader.getString(activity, name), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener still gives a working button that just closes the dialog.
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        return this;
    }

    public void show() {
        builder.show();
    }

    public interface SingleListener {
        void onPositive();
    }
}
