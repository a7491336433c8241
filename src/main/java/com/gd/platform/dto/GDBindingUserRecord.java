/*
 * Holds one user's bound accounts as flat fields, a type and a name for each of phone, email and
 * Facebook, so one instance stands for one GDBindingUserRecordDb row rather than a list.
 */
package com.gd.platform.dto;

/**
 * The accounts bound to one user, one type and name per channel (GDBindingUserRecordDb's row).
 */
public class GDBindingUserRecord {
    /**
     * The id GDAppInfo.getUserBindingAccount looks a record up by.
     */
    private String userId;
    /**
     * Unset type fields stay 0 and unset names stay null, so a channel with nothing bound reads as
     * 0 and null.
     */
    private int userTypePhone;
    private String userPhoneName;
    private int userTypeEmail;
    private String userEmailName;
    private int userTypeFacebook;
    private String userFacebookName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserTypePhone() {
        return userTypePhone;
    }

    public void setUserTypePhone(int userTypePhone) {
        this.userTypePhone = userTypePhone;
    }

    public String getUserPhoneName() {
        return userPhoneName;
    }

    public void setUserPhoneName(String userPhoneName) {
        this.userPhoneName = userPhoneName;
    }

    public int getUserTypeEmail() {
        return userTypeEmail;
    }

    public void setUserTypeEmail(int userTypeEmail) {
        this.userTypeEmail = userTypeEmail;
    }

    public String getUserEmailName() {
        return userEmailName;
    }

    public void setUserEmailName(String userEmailName) {
        this.userEmailName = userEmailName;
    }

    public int getUserTypeFacebook() {
        return userTypeFacebook;
    }

    public void setUserTypeFacebook(int userTypeFacebook) {
        this.userTypeFacebook = userTypeFacebook;
    }

    public String getUserFacebookName() {
        return userFacebookName;
    }

    public void setUserFacebookName(String userFacebookName) {
        this.userFacebookName = userFacebookName;
    }
}
