/*
 * Holds the user fields that ValvivikLoginListener.onLogin hands to the game, next to the chosen
 * Server. Each field has a plain getter and setter, with no checks.
 */
package com.gd.sdk.dto;

/**
 * The signed-in user as the game gets it. Login types: 1 Facebook, 2 guest, 3 email, 4 phone, 5 Google.
 */
public class User {
    private String userId;
    private String sessionId;
    private String token;
    /**
     * One of the codes listed above; it stays 0, which is none of them, until set.
     */
    private int loginType;
    private String fbUserID;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getFbUserID() {
        return fbUserID;
    }

    public void setFbUserID(String fbUserID) {
        this.fbUserID = fbUserID;
    }
}
