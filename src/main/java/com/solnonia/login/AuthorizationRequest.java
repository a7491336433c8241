package com.solnonia.login;

import android.app.Activity;

import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.listener.LoginCallback;

/**
 * The session's pending request: the activity it runs from, the caller's callback, and, after a
 * failed verification, the identity that the next login must sign in as again.
 */
public class AuthorizationRequest {
    private final Activity activity;
    private LoginCallback callback;
    private IdentityType verifyType = IdentityType.NONE;
    private String verifyUserId;

    public AuthorizationRequest(Activity activity) {
        this.activity = activity;
    }

    public AuthorizationRequest setCallback(LoginCallback callback) {
        this.callback = callback;
        return this;
    }

    public LoginCallback getCallback() {
        return callback;
    }

    public Activity getActivityContext() {
        return activity;
    }

    public IdentityType getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(IdentityType verifyType) {
        this.verifyType = verifyType == null ? IdentityType.NONE : verifyType;
    }

    public String getVerifyUserId() {
        return verifyUserId;
    }

    public void setVerifyUserId(String verifyUserId) {
        this.verifyUserId = verifyUserId;
    }
}
