/*
 * Stand-in for the crash-report service's client. The real client uploads to its vendor as soon
 * as it is initialised; this one keeps and logs what it is given and sends nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Unlike the crash-report service's client, which uploads crash reports, this stub only keeps its
 * settings in public static fields and logs them.
 */
public class CrashReport {
    public static String appId;
    public static boolean debug;
    public static UserStrategy strategy;
    public static String appVersion;
    public static String userId;
    public static boolean started;

    public static class UserStrategy {
        public String appVersion;
        public String appChannel;

        public UserStrategy(Context context) {
        }

        public void setAppVersion(String version) {
            appVersion = version;
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }
    }

    public static void initCrashReport(Context context, String id, boolean isDebug, UserStrategy userStrategy) {
        appId = id;
        debug = isDebug;
        strategy = userStrategy;
        appVersion = userStrategy.appVersion;
        started = true;
        Log.i("CrashReport", "init " + id + " version " + appVersion + " channel " + userStrategy.appChannel);
    }

    public static void setAppVersion(Context context, String version) {
        appVersion = version;
        Log.i("CrashReport", "version " + version);
    }

    public static void setUserId(String id) {
        userId = id;
        Log.i("CrashReport", "user " + id);
    }

    /**
     * Here start and close only flip started, with no reporting switched on or off.
     */
    public static void startCrashReport() {
        started = true;
        Log.i("CrashReport", "started");
    }

    public static void closeCrashReport() {
        started = false;
        Log.i("CrashReport", "closed");
    }
}
