package com.solnonia.login.operator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Date;
import java.util.Map;

/**
 * Keeps one kind of login data (a Bundle of strings and longs) in the app's preferences, so it
 * outlives the process. Expiring kinds store their expiration date (ms) under EXPIRATION_DATE_KEY.
 */
public abstract class CachingOperator {
    public static final String EXPIRATION_DATE_KEY = "com.solnonia.login.ExpirationDate";

    private final SharedPreferences cache;

    protected CachingOperator(Context context, String cacheName) {
        cache = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
    }

    public Bundle load() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> entry : cache.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(entry.getKey(), (String) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            }
        }
        return bundle;
    }

    public void save(Bundle bundle) {
        SharedPreferences.Editor editor = cache.edit().clear();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            }
        }
        editor.commit();
    }

    public void clear() {
        cache.edit().clear().commit();
    }

    /** The stored expiration date, null when there is none. */
    public static Date getExpirationDate(Bundle bundle) {
        if (bundle == null || !bundle.containsKey(EXPIRATION_DATE_KEY)) {
            return null;
        }
        return new Date(bundle.getLong(EXPIRATION_DATE_KEY));
    }

    static boolean hasString(Bundle bundle, String key) {
        return bundle != null && bundle.getString(key) != null && bundle.getString(key).length() > 0;
    }
}
