package com.gd.sdk.invite;

/**
 * A Facebook game request to friends: its title and message.
 */
public class GDFacebookInviteFrisContent {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
