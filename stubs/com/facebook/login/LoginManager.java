/*
 * Stand-in for the Facebook SDK's sign-in manager. The real one signs in through the Facebook
 * app or web page; this one has no network and no page: logIn answers, on the main thread, with
 * the user that a test or the example set through setSignInUser, and with an error when none is
 * set. logOut forgets the signed-in user.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken signInUser;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The user who signs in at the next logIn calls (null: none, logIn fails). */
    public synchronized void setSignInUser(String userId, String token) {
        signInUser = (userId == null || token == null) ? null : new AccessToken(token, userId);
    }

    public void logIn(Activity activity, final FacebookCallback<LoginResult> callback) {
        final AccessToken user;
        synchronized (this) {
            user = signInUser;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    AccessToken.setCurrentAccessToken(user);
                    callback.onSuccess(new LoginResult(user));
                } else {
                    callback.onError(new FacebookException("no Facebook user to sign in"));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
