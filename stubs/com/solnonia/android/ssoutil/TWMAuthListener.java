/*
 * Stand-in for the operator's single-sign-on client: how its login and logout answer.
 */
package com.solnonia.android.ssoutil;

public interface TWMAuthListener {
    /** A login ended: retCode "0" signed in (the token is in the extra info), others cancelled. */
    void onComplete(LoginData data);

    void onError(int errorCode, String description, Throwable ex);

    /** A logout ended; 0 on success. */
    void onLogout(int errorCode);
}
