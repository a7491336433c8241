package com.gd.platform.util;

import android.content.Context;
import android.widget.Toast;

import com.gd.utils.ResLoader;

/**
 * Short toasts of the SDK's strings, named by their resource names.
 */
public class GDToast {

    public static void showFastToast(Context context, String stringName) {
        showToast(context, ResLoader.getString(context, stringName));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
