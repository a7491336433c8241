/*
 * Plain holder of a quick-login reply: user id, login type, session id and token, each with a
 * getter and setter.
 */
package com.gd.platform.dto;

/**
 * The GD API's reply to a quick login with a kept session.
 */
public class GDFreeLogin {
    private String userid;
    /**
     * An int here, while GDThirdLogin keeps currentType as text, so the two replies' types are not
     * interchangeable.
     */
    private int currentType;
    private String sessionid;
    private String token;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getCurrentType() {
        return currentType;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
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
