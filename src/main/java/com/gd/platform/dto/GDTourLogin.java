package com.gd.platform.dto;

/**
 * The GD API's reply to a guest login: the new or known guest, its shown id and password.
 */
public class GDTourLogin extends GDThirdLogin {
    private String showid;
    private String randomPwd;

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
