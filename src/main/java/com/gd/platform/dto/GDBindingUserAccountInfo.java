package com.gd.platform.dto;

/**
 * One account bound to a GD user, as the GD API lists it under "data":
 *  type 3 email, 4 phone, 5 Facebook.
 */
public class GDBindingUserAccountInfo {
    private int type;
    private String username;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
