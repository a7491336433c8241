/*
 * Callback of valvivikLogin: the signed-in user and the chosen server.
 */
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;

public interface ValvivikLoginListener {
    void onLogin(User user, Server server);
}
