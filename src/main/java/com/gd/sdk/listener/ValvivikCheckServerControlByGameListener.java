/*
 * Server check callback: success gives the Server, failure a description.
 */
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

public interface ValvivikCheckServerControlByGameListener {
    void onCheckServerSuccess(Server server);

    void onCheckServerFail(String desc);
}
