/*
 * Callback of valvivikServerList, which receives one chosen Server.
 */
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

public interface ValvivikServerListListener {
    void onServerList(Server server);
}
