package com.gd.platform.util;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.Map;

/**
 * Device fields the GD API takes with a guest login, and the JSON extras the SDK's screens are
 * started with.
 */
public class GDUtil {

    /**
     * The device's make and model, and whether it looks like an emulator ("emulator": 1 or 0):
     * the GD API limits guest accounts made on emulators.
     */
    public static Map<String, String> getAndroidEmulatorData(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("emulator", isEmulator() ? "1" : "0");
        return map;
    }

    private static boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator")
                || model.contains("Android SDK built for") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    /** An object as the JSON text of an intent extra. */
    public static String toExtraJson(Object object) {
        return JSON.toJSONString(object);
    }

    /** As {@link #toExtraJson}, with enum values written by their toString. */
    public static String toExtraJsonWithEnumToString(Object object) {
        return JSON.toJSONString(object, SerializerFeature.WriteEnumUsingToString);
    }
}
