/*
 * Plain holder of one account kept for quick login: id, name, kept session id, login type and
 * Facebook id, one instance per GDUserRecordDb row.
 */
package com.gd.platform.dto;

/**
 * One account kept on the device for quick login (GDUserRecordDb's row).
 */
public class GDUserRecordInfo {
    private String userId;
    private String userName;
    private String userSessionid;
    private int userLoginType;
    /**
     * GDAppInfo.queryUserFBID returns this field of the kept record the database finds for a given
     * record, or null when none is found.
     */
    private String fbUserID;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserSessionid() {
        return userSessionid;
    }

    public void setUserSessionid(String userSessionid) {
        this.userSessionid = userSessionid;
    }

    public int getUserLoginType() {
        return userLoginType;
    }

    public void setUserLoginType(int userLoginType) {
        this.userLoginType = userLoginType;
    }

    public String getFbUserID() {
        return fbUserID;
    }

    public void setFbUserID(String fbUserID) {
        this.fbUserID = fbUserID;
    }
}
