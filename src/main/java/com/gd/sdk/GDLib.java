package com.gd.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.gd.platform.app.GDAppInfo;
import com.gd.sdk.dto.GDInfoUser;

/**
 * The SDK's kept state: its settings (getConfigSP) and the signed-in user.
 */
public class GDLib {

    private static GDLib instance;

    public static synchronized GDLib getInstance() {
        if (instance == null) {
            instance = new GDLib();
        }
        return instance;
    }

    public GDConfigSP getConfigSP(Context context) {
        return new GDConfigSP(context);
    }

    /** The kept user: the same as {@link GDAppInfo#getUserInfo}. */
    public GDInfoUser getUserInfo(Context context) {
        return GDAppInfo.getInstance().getUserInfo(context);
    }

    /**
     * The SDK's settings on the device: whether the guest-login warning was shown, and whether
     * quick login with the kept session is on (a login turns it on, a logout off).
     */
    public static class GDConfigSP {
        private static final String PREFS = "gd_config";
        private static final String TRIAL_WARNING = "trial_warning";
        private static final String LOGIN_FREE = "login_free";

        private final SharedPreferences sp;

        GDConfigSP(Context context) {
            sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        public boolean getIsShowTrialWarnning() {
            return sp.getBoolean(TRIAL_WARNING, false);
        }

        public void setIsShowTrialWarnning(boolean shown) {
            sp.edit().putBoolean(TRIAL_WARNING, shown).commit();
        }

        public boolean isLoginFree() {
            return sp.getBoolean(LOGIN_FREE, false);
        }

        public void setLoginFree(boolean loginFree) {
            sp.edit().putBoolean(LOGIN_FREE, loginFree).commit();
        }
    }
}
