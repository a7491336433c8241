/*
 * Callback that receives the Server a server check produced.
 */
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

public interface ValvivikCheckServerListener {
    void onCheckServer(Server server);
}
