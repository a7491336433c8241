/*
 * Keeps pending store purchases as one JSON array in the private "gd_coin_status" preferences
 * under "purchases". Each change reads the whole list, edits it in memory and writes it back with
 * commit, and the public methods are synchronized on the class so these read-modify-write steps
 * cannot interleave within the process.
 */
package com.gd.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.gd.platform.dto.GDCoinStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The store purchases the GD API has not confirmed yet, kept on the device (oldest first) until
 * GDCoinAction has sent each one.
 */
public class GDCoinUtil {

    private static final String PREFS = "gd_coin_status";
    private static final String KEY = "purchases";

    /** Keeps a purchase; one already kept under the same store order id is replaced. */
    public static synchronized void save(Context context, String gpOrderId, String statusData) {
        List<GDCoinStatus> list = get(context);
        // Removing first keeps order ids unique and moves a resaved purchase to the end; for
        // example, saving A, B, then A again leaves B, A.
        remove(list, gpOrderId);
        GDCoinStatus status = new GDCoinStatus();
        status.setGpOrderId(gpOrderId);
        status.setStatusData(statusData);
        list.add(status);
        put(context, list);
    }

    public static synchronized List<GDCoinStatus> get(Context context) {
        String json = prefs(context).getString(KEY, null);
        if (json == null) {
            // Nothing saved yet gives an empty list, not null.
            return new ArrayList<GDCoinStatus>();
        }
        // Wrapped in a new ArrayList so the caller gets its own list it can change.
        return new ArrayList<GDCoinStatus>(JSON.parseArray(json, GDCoinStatus.class));
    }

    public static synchronized void remove(Context context, String gpOrderId) {
        List<GDCoinStatus> list = get(context);
        remove(list, gpOrderId);
        put(context, list);
    }

    private static void remove(List<GDCoinStatus> list, String gpOrderId) {
        Iterator<GDCoinStatus> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().getGpOrderId().equals(gpOrderId)) {
                it.remove();
            }
        }
    }

    private static void put(Context context, List<GDCoinStatus> list) {
        prefs(context).edit().putString(KEY, JSON.toJSONString(list)).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
