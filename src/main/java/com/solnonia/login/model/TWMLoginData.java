package com.solnonia.login.model;

import com.solnonia.login.constant.IdentityType;

/**
 * What a finished login hands to LoginCallback.onComplete: retCode "0" with the user, token and
 * auth code, or another retCode (e.g. "11", cancelled) alone.
 */
public class TWMLoginData {
    private final String retCode;
    private final UserInfo userInfo;
    private final AuthCode authCode;
    private final AccessToken accessToken;
    private final boolean firstTime;

    public TWMLoginData(UserInfo userInfo, AuthCode authCode, AccessToken accessToken, String retCode) {
        this(userInfo, authCode, accessToken, retCode, Boolean.FALSE);
    }

    public TWMLoginData(UserInfo userInfo, AuthCode authCode, AccessToken accessToken, String retCode,
                        Boolean isFirstTime) {
        this.userInfo = userInfo;
        this.authCode = authCode;
        this.accessToken = accessToken;
        this.retCode = retCode;
        this.firstTime = Boolean.TRUE.equals(isFirstTime);
    }

    public TWMLoginData(String retCode) {
        this(null, null, null, retCode, Boolean.FALSE);
    }

    public String getRetCode() {
        return retCode;
    }

    public String getUserId() {
        return userInfo == null ? null : userInfo.getUserId();
    }

    public String getAuthCode() {
        return authCode == null ? null : authCode.getCode();
    }

    public IdentityType getIdentityType() {
        return accessToken == null ? null : accessToken.getType();
    }

    /** True on the user's first login (the server's isFirstTime). */
    public boolean isFirstTime() {
        return firstTime;
    }
}
