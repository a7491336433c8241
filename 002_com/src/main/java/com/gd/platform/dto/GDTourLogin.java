package com.gd.platform.dto;

import java.util.List;

/**
 * The GD API's reply to a guest login: the new or known guest, its shown id and password.
 */
public class GDTourLogin {
    private String userid;
    private String showname;
    private String currentType;
    private String sessionid;
    private String token;
    private List<GDBindingUserAccountInfo> data;
    private String showid;
    private String randomPwd;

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

    public String getShowid() {
        return showid;
    }

    public void setShowid(String showid) {
        this.showid = showid;
    }

    public String getRandomPwd() {
        return randomPwd;
    }

    public void setRandomPwd(String randomPwd) {
        this.randomPwd = randomPwd;
    }
}
