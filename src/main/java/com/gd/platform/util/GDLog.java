package com.gd.platform.util;

import android.util.Log;

/**
 * The SDK's log: one tag, with the calling class and method in front of the text.
 */
public class GDLog {

    private static final String TAG = "GDSDK";

    public static void log(String msg) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        Log.i(TAG, className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName() + ": " + msg);
    }
}
