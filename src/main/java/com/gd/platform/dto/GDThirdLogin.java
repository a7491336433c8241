/*
 * Plain holder of a third-party login reply: user id, shown name, login type, session id, token
 * and the accounts bound to the user; GDTourLogin extends it, so a guest reply carries all of
 * these too.
 */
package com.gd.platform.dto;

import java.util.List;

/**
 * The GD API's reply to a third-party (Facebook) login.
 */
public class GDThirdLogin {
    private String userid;
    private String showname;
    /**
     * Text here, unlike the int currentType of GDFreeLogin.
     */
    private String currentType;
    private String sessionid;
    private String token;
    /**
     * Each entry gives a bound account's type and user name; stays null until set.
     */
    private List<GDBindingUserAccountInfo> data;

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

    public String getCurrentType() {
        return currentType;
    }

    public void setCurrentType(String currentType) {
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

    public List<GDBindingUserAccountInfo> getData() {
        return data;
    }

    public void setData(List<GDBindingUserAccountInfo> data) {
        this.data = data;
    }
}
