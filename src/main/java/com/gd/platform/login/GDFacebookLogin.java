/*
 * Signs a user in with Facebook and hands the user's Facebook id to a LoginFacebookLitener.
 * loginFacebbok initializes the Facebook SDK if needed, answers at once from a current access
 * token, and otherwise starts LoginManager's sign-in, whose callback passes the id on success.
 */
package com.gd.platform.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gd.platform.util.GDLog;
import com.gd.platform.util.GDToast;

/**
 * Facebook sign-in for the GD actions: hands the signed-in user's Facebook id on; a user still
 * signed in is handed on at once.
 */
public class GDFacebookLogin {

    private final Activity activity;

    public GDFacebookLogin(Activity activity) {
        this.activity = activity;
    }

    public void loginFacebbok(final LoginFacebookLitener listener) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity);
        }
        AccessToken current = AccessToken.getCurrentAccessToken();
        // A token already present skips the sign-in screen; the listener is then called
        // synchronously, before loginFacebbok returns.
        if (current != null) {
            listener.onFacebook(current.getUserId());
            return;
        }
        LoginManager.getInstance().logIn(activity, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                listener.onFacebook(result.getAccessToken().getUserId());
            }

            // Cancel and error never reach the listener, so the caller hears nothing unless
            // sign-in succeeds.
            @Override
            public void onCancel() {
                GDLog.log("Facebook sign-in cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                GDLog.log("Facebook sign-in failed: " + error);
                // The toast text is the string resource of that name, looked up through ResLoader.
                GDToast.showFastToast(activity, "gd_facebook_login_error");
            }
        });
    }

    /** The sign-in answers through its callback; no activity result needs handing on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public interface LoginFacebookLitener {
        void onFacebook(String thirdId);
    }
}
