package com.solnonia.login;

import android.os.Bundle;

import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.model.AuthCode;
import com.solnonia.login.model.UserInfo;

import org.json.JSONObject;

/**
 * The SMS code for FB identities: sends VERIFY_SMS; the server's reply carries the auth code and
 * the user id, which are cached before the login ends through the session.
 */
public class VerifySmsActivity extends LoginStepActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promptView.setText("請輸入簡訊驗證碼");
    }

    @Override
    RequestBehavior getBehavior() {
        return RequestBehavior.VERIFY_SMS;
    }

    @Override
    String getParameterName() {
        return "verifyCode";
    }

    @Override
    void onAccepted(TWMSession session, JSONObject reply) throws Exception {
        AuthCode authCode = new AuthCode(reply.getString("authCode"));
        UserInfo userInfo = new UserInfo(reply.getString("userId"), session.getUserName(), session.getIdentityId());
        session.getAuthCodeCachingOperator().save(authCode.toCacheBundle());
        session.getUserInfoCachingOperator().save(userInfo.toCacheBundle());
        session.reloadAuthCode();
        session.reloadUserInfo();
        if (reply.optBoolean("isFirstTime")) {
            session.runFirstLoginSuccess();
        } else {
            session.runLoginSuccess();
        }
    }
}
