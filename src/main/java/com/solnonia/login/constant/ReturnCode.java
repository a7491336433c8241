package com.solnonia.login.constant;

/**
 * The login server's returnCode values; toString() is the value the server sends
 * (EnumUtils.getEnumByValue looks them up by it).
 */
public enum ReturnCode {
    OK("0000"),
    LOGIN_FAIL("1001"),
    LOGIN_USER_NOT_LEGAL("1002");

    private final String value;

    ReturnCode(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
