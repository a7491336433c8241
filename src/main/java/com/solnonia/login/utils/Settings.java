package com.solnonia.login.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The login library's settings: the app's manifest meta-data, and the executor requests run on.
 */
public final class Settings {
    private static ExecutorService executor;

    private Settings() {
    }

    /** The meta-data value named name, or null when it is missing or of another type. */
    public static <T> T getMetaData(Context context, String name, Class<T> type) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = (metaData == null) ? null : metaData.get(name);
            return type.isInstance(value) ? type.cast(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e.getMessage(), e);
            return null;
        }
    }

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "TWMLogin-request");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }
}
