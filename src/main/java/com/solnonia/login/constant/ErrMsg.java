package com.solnonia.login.constant;

/**
 * Messages the login reports to its callers.
 */
public final class ErrMsg {
    public static final String SOCKET_TIME_OUT = "連線逾時，請稍後再試";

    private ErrMsg() {
    }
}
