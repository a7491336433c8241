package com.solnonia.login.utils;

import android.util.Log;

/**
 * The login library's log: debug lines only when debugging is enabled
 * (manifest meta-data com.solnonia.login.isEnableDebug = "Y"), errors and notes always.
 */
public final class L {
    private static final String TAG = "TWMLogin";
    private static volatile boolean debugEnable = false;

    private L() {
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void d(String message) {
        if (debugEnable) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
