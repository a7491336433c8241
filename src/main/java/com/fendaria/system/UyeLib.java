package com.fendaria.system;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Access to the game's activity, as the Unity host holds it, and to the application's manifest
 * settings.
 */
public class UyeLib {

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * A string from the application's manifest meta-data, or null where it is missing.
     */
    public static String getStringMetaDataInAPP(String key) {
        Activity activity = getActivity();
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Unity", e.getMessage());
            return null;
        }
    }
}
