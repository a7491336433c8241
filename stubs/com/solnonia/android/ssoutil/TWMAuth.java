/*
 * Stand-in for the operator's single-sign-on client. The real client signs the subscriber in
 * through the operator's app or page; this one has no network: login answers, on the main
 * thread, with the user that a test or the example set through setSignInUser (retCode "0" and
 * its SSO token), and with an error when none was set. logout answers 0.
 */
package com.solnonia.android.ssoutil;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TWMAuth {
    public static final int ERROR_NO_USER = 1;

    private static String signInUid;
    private static String signInToken;

    public TWMAuth(int flags) {
    }

    /** The subscriber who signs in at the next logins (null: none). */
    public static synchronized void setSignInUser(String uid, String ssoToken) {
        signInUid = uid;
        signInToken = ssoToken;
    }

    /** The stand-in has one (local) world only: staging and production answer alike. */
    public void setStagingMode(Context context, String mode) {
    }

    public void login(Activity activity, final TWMAuthListener listener) {
        final LoginData data;
        synchronized (TWMAuth.class) {
            data = (signInUid != null && signInToken != null) ? new LoginData("0", signInUid, signInToken) : null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    listener.onComplete(data);
                } else {
                    listener.onError(ERROR_NO_USER, "no subscriber to sign in", null);
                }
            }
        });
    }

    public void logout(Context context, final TWMAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout(0);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
