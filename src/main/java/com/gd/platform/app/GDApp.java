package com.gd.platform.app;

import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.gd.sdk.GDLib;

/**
 * The SDK's session as a whole.
 */
public class GDApp {

    /** Told to the app (its GameReceiver) when the player has logged out of the SDK. */
    public static final String ACTION_SESSION = "com.gd.session.action";

    /** Logs out ({@link #clearSession}) and broadcasts {@link #ACTION_SESSION} within the app. */
    public static void logoutSdk(Context context) {
        clearSession(context);
        Intent intent = new Intent(ACTION_SESSION);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Forgets the kept session, turns quick login off and ends the Facebook session. */
    public static void clearSession(Context context) {
        GDAppInfo.getInstance().clearUserInfo(context);
        GDLib.getInstance().getConfigSP(context).setLoginFree(false);
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }
}
