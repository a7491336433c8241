/*
 * Static entry points for the game. valvivikStart comes first: it checks the manifest settings,
 * collects the dangerous permissions still lacking, and explains them in a tips dialog whose next
 * button requests them and reports success without waiting for the grant. Login, server, member,
 * check-server, share and pay calls pass straight to GDSDKTest. The role calls store the name and
 * level in the gd_role preferences under keys prefixed by the user id, then log an event through
 * AppsFlyer.
 */
package com.gd.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.constant.GDEventType;
import com.gd.platform.test.GDSDKTest;
import com.gd.sdk.dialog.GDPermissionTips;
import com.gd.sdk.permission.GDPermissionsGroup;
import com.gd.sdk.listener.ValvivikCheckServerControlByGameListener;
import com.gd.sdk.listener.ValvivikFacebookShareListener;
import com.gd.sdk.listener.ValvivikLoginListener;
import com.gd.sdk.listener.ValvivikMemberListener;
import com.gd.sdk.listener.ValvivikPayListener;
import com.gd.sdk.listener.ValvivikServerListListener;
import com.gd.sdk.listener.ValvivikStartListener;
import com.gd.sdk.share.GDShareFacebookContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's front for the game: start, the screens (through GDSDKTest), the role and events.
 */
public class GDSDK {

    /**
     * This code comes back with the grant result in the activity's onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * Keys in this file are userId + ".roleName" and userId + ".level".
     */
    private static final String ROLE_PREFS = "gd_role";
    /** The permission tips of the last start that showed them. */
    private static GDPermissionTips shownTips;

    /**
     * Starts the SDK: onExit where the manifest lacks its settings; else the tips for the
     * dangerous permissions (those GDPermissionsGroup explains) the app asks for and still
     * lacks, which are asked for on next, then onSuccess.
     */
    public static void valvivikStart(final Activity activity, final ValvivikStartListener listener) {
        // An unconfigured app gets onExit and no permission check at all.
        if (!GDAppInfo.getInstance().isConfigured(activity)) {
            listener.onExit();
            return;
        }
        // Final so the onNext callback requests exactly the permissions the tips listed.
        final List<String> lacking = getLackingPermissions(activity);
        if (lacking.isEmpty()) {
            listener.onSuccess();
            return;
        }
        // A start from another activity, or one made after the tips closed, builds new tips and
        // replaces the kept reference.
        if (shownTips != null && shownTips.isShowing() && shownTips.getOwnerActivity() == activity) {
            return; // this activity's start shows its tips, and their next completes that start
        }
        shownTips = new GDPermissionTips(activity);
        // The check above compares this owner with the calling activity.
        shownTips.setOwnerActivity(activity);
        shownTips.setText(lacking).setOnClickListener(new GDPermissionTips.onClickListener() {
            @Override
            public void onNext() {
                // onSuccess follows the request at once, so the game goes on whether or not the
                // user grants; a denial shows only in the activity's permission result.
                activity.requestPermissions(lacking.toArray(new String[0]), PERMISSION_REQUEST_CODE);
                listener.onSuccess();
            }
        }).show();
    }

    private static List<String> getLackingPermissions(Activity activity) {
        List<String> lacking = new ArrayList<String>();
        // Before Android 6.0 permissions are granted at install, so the list stays empty and start
        // goes straight to onSuccess.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return lacking;
        }
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // An app that declares no permissions gets null here, not an empty array.
            if (info.requestedPermissions == null) {
                return lacking;
            }
            for (String permission : info.requestedPermissions) {
                // Example: READ_PHONE_STATE maps to type 2 and is listed if not granted; INTERNET
                // maps to -1 and is never listed.
                if (GDPermissionsGroup.getCheckType(permission) != -1
                        && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    lacking.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        return lacking;
    }

    public static void valvivikLogin(Activity activity, ValvivikLoginListener listener) {
        GDSDKTest.getIntance().valvivikLogin(activity, listener);
    }

    public static void valvivikServerList(Activity activity, HashMap<String, String> map, ValvivikServerListListener listener) {
        GDSDKTest.getIntance().valvivikServer(activity, map, listener);
    }

    public static void valvivikMemberCenter(Activity activity, HashMap<String, String> map, ValvivikMemberListener listener) {
        GDSDKTest.getIntance().valvivikGameCenter(activity, map, listener);
    }

    public static void valvivikCheckServer(Activity activity, HashMap<String, String> map, ValvivikCheckServerControlByGameListener listener) {
        GDSDKTest.getIntance().valvivikCheckServer(activity, map, listener);
    }

    public static void valvivikFacebookShare(Activity activity, GDShareFacebookContent content, ValvivikFacebookShareListener listener) {
        GDSDKTest.getIntance().valvivikFacebookShare(activity, content, listener);
    }

    public static void valvivikSinglePay(Activity activity, HashMap<String, String> map, ValvivikPayListener listener) {
        // Here GDSDKTest takes the listener before the map, unlike the other forwarded calls.
        GDSDKTest.getIntance().valvivikSinglePay(activity, listener, map);
    }

    /** Keeps the new role and logs the create-role event. */
    public static void valvivikNewRoleName(Context context, String userId, String roleName) {
        // A null level leaves the stored level alone, so a user's earlier level stays after a new
        // role is created.
        saveRole(context, userId, roleName, null);
        Map<String, Object> values = new HashMap<String, Object>();
        // The one param key carries the role name here; valvivikSaveRoleName puts the level under
        // it instead.
        values.put(GDEventType.GD_EVENT_PARAM_KEY, roleName);
        valvivikEvent(context, GDEventType.GD_EVENT_CREATE_ROLE, values);
    }

    /** Keeps the role with its level and logs the level event. */
    public static void valvivikSaveRoleName(Context context, String userId, String roleName, String level) {
        saveRole(context, userId, roleName, level);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(GDEventType.GD_EVENT_PARAM_KEY, level);
        valvivikEvent(context, GDEventType.GD_EVENT_LEVEL_ACHIEVED, values);
    }

    /** The kept role of the user: {"roleName", "level"}; empty where none is kept. */
    public static Map<String, String> getRole(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences(ROLE_PREFS, Context.MODE_PRIVATE);
        Map<String, String> role = new HashMap<String, String>();
        // Only the name key is checked, so a role saved only by valvivikNewRoleName comes back
        // with level null. A null userId returns the empty map.
        if (userId != null && sp.contains(userId + ".roleName")) {
            role.put("roleName", sp.getString(userId + ".roleName", null));
            role.put("level", sp.getString(userId + ".level", null));
        }
        return role;
    }

    private static void saveRole(Context context, String userId, String roleName, String level) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ROLE_PREFS, Context.MODE_PRIVATE).edit();
        // A null userId turns into the prefix "null", and getRole never reads those keys back.
        editor.putString(userId + ".roleName", roleName);
        if (level != null) {
            editor.putString(userId + ".level", level);
        }
        // commit writes synchronously, so a getRole call right after sees the new values.
        editor.commit();
    }

    /** Hands an event to the attribution service. */
    public static void valvivikEvent(Context context, String event, Map<String, Object> values) {
        AppsFlyerLib.getInstance().trackEvent(context, event, values);
    }
}
