/*
 * Stand-in for the attribution service's client, which the SDK hands its events to (the "af_"
 * names in GDEventType are that service's event names). It sends nothing: it keeps and logs
 * each event it is given.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Each event given: {name, values (may be null)}, oldest first. */
    public static final List<Object[]> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        synchronized (events) {
            events.add(new Object[]{eventName, eventValues});
        }
        Log.i("AppsFlyer", "event " + eventName + " " + eventValues);
    }
}
