/*
 * Stand-in for the operator's single-sign-on client: the result of its login. The SSO token is
 * in the extra info under EXTRA_SSO_TOKEN.
 */
package com.solnonia.android.ssoutil;

import java.util.HashMap;
import java.util.Map;

public class LoginData {
    public static final String EXTRA_SSO_TOKEN = "w96j0 284ek 284";

    private final String retCode;
    private final String uid;
    private final Map<String, String> extraInfo = new HashMap<>();

    LoginData(String retCode, String uid, String ssoToken) {
        this.retCode = retCode;
        this.uid = uid;
        extraInfo.put(EXTRA_SSO_TOKEN, ssoToken);
    }

    public String getRetCode() {
        return retCode;
    }

    public String getExtraInfo(String key) {
        return extraInfo.get(key);
    }

    public String getUid() {
        return uid;
    }

    // What the client knows of the subscriber beyond the sign-in: not known here.
    public String getCompanyId() {
        return null;
    }

    public String getHbgServiceStatus() {
        return null;
    }

    public String getHbgUserStatus() {
        return null;
    }

    public String getIsAutoLogin() {
        return null;
    }

    public String getOp() {
        return null;
    }

    public String getPayMethod() {
        return null;
    }

    public String getServiceStatus() {
        return null;
    }

    public String getStatus() {
        return null;
    }

    public String getSubscrId() {
        return null;
    }

    public String getSubscrNo() {
        return null;
    }

    public String getUserKind() {
        return null;
    }
}
