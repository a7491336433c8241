package com.gd.platform.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The GD API: its paths (each under the base URL the app's manifest sets as meta-data
 * {@link #META_API_URL}), its reply codes, and the key requests are signed with.
 */
public class GDConfig {

    /** Manifest meta-data: the GD API's base URL, e.g. https://api.example.com/ */
    public static final String META_API_URL = "GD_API_URL";
    /** Manifest meta-data: the game's code at the GD API. */
    public static final String META_GAME_CODE = "GD_GAME_CODE";
    /** Manifest meta-data: the store platform the game is sold on. */
    public static final String META_PLATFORM = "GD_PLATFORM";

    /** The operator's signing key, appended to each signed request's text before MD5. */
    public static final String LOGIN_KEY = "YOUR_SIGN_KEY";

    /** Reply code: done. */
    public static final int CODE_SUCCESS = 1000;
    /** Reply code: the kept session has expired; the user has to sign in again. */
    public static final int CODE_SESSION_EXPIRED = 1006;

    public static final String GD_LOGIN_TRIAL = "login/trial";
    public static final String GD_LOGIN_THIRD = "login/third";
    public static final String GD_LOGIN_FREE = "login/free";
    public static final String GD_LOGIN_BINDING_EMAIL = "binding/email";
    public static final String GD_LOGIN_BINDING_PHONE = "binding/phone";
    public static final String GD_LOGIN_BINDING_FACEBOOK = "binding/facebook";
    public static final String GD_FIND_UID_BINDING_EMAIL = "trial/binding/email";
    public static final String GD_FIND_UID_BINDING_MOBILE = "trial/binding/mobile";
    public static final String GD_SERVER_LIST = "server/list";
    public static final String GD_CHECK_SERVER = "server/check";
    public static final String GD_GET_ITEM_LIST = "pay/items";
    public static final String GD_PAY = "pay/googleplay";
    public static final String GD_PAY_MISS = "pay/googleplay/miss";
    public static final String GD_TTZ_ORDER = "pay/ttz/order";
    public static final String GD_TTZ_PAY = "pay/ttz/pay";
    public static final String GD_TTZ_PAY4MISS = "pay/ttz/pay4miss";

    /** The full URL of a path: the manifest's base URL, then the path. */
    public static String getUrl(Context context, String path) {
        String base = getMetaData(context, META_API_URL);
        if (base == null) {
            throw new IllegalStateException("manifest meta-data " + META_API_URL + " is not set");
        }
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /** A manifest meta-data value of the application, or null where it is not set. */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(name) == null) {
                return null;
            }
            return String.valueOf(metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
