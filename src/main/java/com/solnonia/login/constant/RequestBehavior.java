package com.solnonia.login.constant;

/**
 * The steps of the login flow and the login server's paths for them.
 */
public enum RequestBehavior implements Behavior {
    PREPARE_LOGIN("prepareLogin"),
    START_LOGIN("startLogin"),
    ENTRY_PHONE("entryPhone"),
    VERIFY_SMS("verifySms"),
    VERIFY_AUTH_CODE("verifyAuthCode"),
    LOG_OUT("logout");

    private final String path;

    RequestBehavior(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
