package com.gd.platform.activity;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gd.platform.test.GDSDKTest;

/**
 * Base of the Facebook screens: the SDK started, the player signed in to Facebook where a
 * screen needs it, and the outcome handed on (GDSDKTest.handlerResult) before the screen ends.
 */
public abstract class GdFacebookBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }
    }

    /** Runs the task with the player signed in to Facebook; onFacebookError where sign-in fails. */
    protected void withFacebookUser(final Runnable task) {
        if (AccessToken.getCurrentAccessToken() != null) {
            task.run();
            return;
        }
        LoginManager.getInstance().logIn(this, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                task.run();
            }

            @Override
            public void onCancel() {
                onFacebookError("cancel");
            }

            @Override
            public void onError(FacebookException error) {
                onFacebookError(error.getMessage());
            }
        });
    }

    protected void onFacebookError(String msg) {
    }

    protected void end(int type, String data) {
        GDSDKTest.getIntance().handlerResult(type, data);
        finish();
    }
}
