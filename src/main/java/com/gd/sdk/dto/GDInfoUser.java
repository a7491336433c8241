/*
 * Mutable holder of the stored login: user id, display name, login type, session id and token.
 * Each field is read and set through a plain getter and setter, with no checks.
 */
package com.gd.sdk.dto;

/**
 * The signed-in user as the SDK keeps it (GDAppInfo.getUserInfo).
 */
public class GDInfoUser {
    private String userid;
    private String showname;
    /**
     * An int that stays 0 until set.
     */
    private int loginType;
    private String sessionid;
    private String token;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
