/*
 * Callback of valvivikMemberCenter; its one method signals a logout.
 */
package com.gd.sdk.listener;

public interface ValvivikMemberListener {
    void onLogout();
}
