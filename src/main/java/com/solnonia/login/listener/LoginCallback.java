package com.solnonia.login.listener;

import com.solnonia.login.model.TWMLoginData;

/**
 * How a login, a verification or a logout ends.
 */
public interface LoginCallback {
    enum callBackType {
        ONCOMPLETE,
        ONERROR,
        ONLOGOUT
    }

    /** Signed in (or cancelled: loginData.getRetCode() is then not "0"). */
    void onComplete(TWMLoginData loginData);

    /** errType 1: the library or the reply failed, 2: the server or the flow refused. */
    void onError(int errType, String errDescription, Throwable throwable);

    /** Signed out; retCode 0 on success. */
    void onLogout(int retCode);
}
