package com.solnonia.login.constant;

/**
 * The activity request codes of the login flow's screens.
 */
public enum RequestCode {
    LOGIN(0x7f01),
    FB_LOGIN(0x7f02),
    ENTRY_PHONE(0x7f03),
    VERIFY_SMS(0x7f04),
    SSO_LOGIN(0x7f05);

    private final int requestCode;

    RequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
