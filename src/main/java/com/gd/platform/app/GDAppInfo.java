package com.gd.platform.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.gd.platform.db.GDBindingUserRecordDb;
import com.gd.platform.db.GDUserRecordDb;
import com.gd.platform.dto.GDBindingUserRecord;
import com.gd.platform.dto.GDPluginParams;
import com.gd.platform.dto.GDServerInfo;
import com.gd.platform.dto.GDUserRecordInfo;
import com.gd.platform.util.GDConfig;
import com.gd.sdk.GDLib;
import com.gd.sdk.dto.GDInfoUser;
import com.gd.sdk.dto.Server;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * What the SDK knows of the app, the device and the player: the game's settings (manifest
 * meta-data, see GDConfig), the signed-in user and chosen server (kept in the app's settings),
 * the accounts kept for quick login (GDUserRecordDb) and their bound accounts
 * (GDBindingUserRecordDb).
 */
public class GDAppInfo {

    private static final String PREFS = "gd_app_info";
    private static final String USER_INFO = "user_info";
    private static final String SERVER = "server";
    private static final String MACHINE_ID = "machine_id";

    private static GDAppInfo instance;

    public static synchronized GDAppInfo getInstance() {
        if (instance == null) {
            instance = new GDAppInfo();
        }
        return instance;
    }

    /** Whether the manifest holds the settings the SDK cannot work without (API URL, game code). */
    public boolean isConfigured(Context context) {
        return GDConfig.getMetaData(context, GDConfig.META_API_URL) != null && getGameCode(context) != null;
    }

    public String getGameCode(Context context) {
        return GDConfig.getMetaData(context, GDConfig.META_GAME_CODE);
    }

    public String getPlatform(Context context) {
        return GDConfig.getMetaData(context, GDConfig.META_PLATFORM);
    }

    /** The device's language. */
    public String getLanguage(Context context) {
        return Locale.getDefault().toString();
    }

    /** The app's version name. */
    public String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The device's id (Android's id; where it has none, one made once and kept). */
    public synchronized String getMachineID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences sp = prefs(context);
        id = sp.getString(MACHINE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(MACHINE_ID, id).commit();
        }
        return id;
    }

    /** The game's name is the app's label. */
    public GDPluginParams getPluginParams(Context context) {
        GDPluginParams params = new GDPluginParams();
        params.setGameName(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        return params;
    }

    /** The site code the GD API knows a login type by: Facebook "fb", Google "google", else "gd". */
    public String getSitecode(GDInfoUser userInfo) {
        int type = userInfo.getLoginType();
        if (type == 1) {
            return "fb";
        } else if (type == 5) {
            return "google";
        }
        return "gd";
    }

    /** The signed-in user, or null when none is kept. */
    public GDInfoUser getUserInfo(Context context) {
        String json = prefs(context).getString(USER_INFO, null);
        return json == null ? null : JSON.parseObject(json, GDInfoUser.class);
    }

    /** Keeps the signed-in user; its session makes quick login possible. */
    public void saveUserInfo(Context context, GDInfoUser user) {
        prefs(context).edit().putString(USER_INFO, JSON.toJSONString(user)).commit();
        GDLib.getInstance().getConfigSP(context).setLoginFree(true);
    }

    /** Forgets the signed-in user and its session. */
    public void clearUserInfo(Context context) {
        prefs(context).edit().remove(USER_INFO).commit();
    }

    /** The server the player chose last, or null. */
    public GDServerInfo getServer(Context context) {
        String json = prefs(context).getString(SERVER, null);
        return json == null ? null : JSON.parseObject(json, GDServerInfo.class);
    }

    public void saveServer(Context context, Server server) {
        prefs(context).edit().putString(SERVER, JSON.toJSONString(server)).commit();
    }

    public void saveUserRecord(Context context, GDUserRecordInfo record) {
        new GDUserRecordDb(context, isDebug(context)).save(record);
    }

    /** The accounts kept for quick login, newest first. */
    public List<GDUserRecordInfo> getUserRecords(Context context) {
        return new GDUserRecordDb(context, isDebug(context)).query();
    }

    /** The Facebook id kept with an account (same id, name and login type), or null. */
    public String queryUserFBID(Context context, GDUserRecordInfo record) {
        GDUserRecordInfo kept = new GDUserRecordDb(context, isDebug(context)).query(record);
        return kept == null ? null : kept.getFbUserID();
    }

    public void deleteUserRecord(Context context, String userId, String userName) {
        new GDUserRecordDb(context, isDebug(context)).delete(userId, userName);
    }

    public GDBindingUserRecord getUserBindingAccount(Context context, String userId) {
        return new GDBindingUserRecordDb(context, !isDebug(context)).query(userId);
    }

    /** Merges the accounts bound to a user (signed in with loginType) into its kept record. */
    public void saveUserBindingAccount(Context context, int loginType, GDBindingUserRecord record) {
        new GDBindingUserRecordDb(context, !isDebug(context)).save(record);
    }

    private boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
