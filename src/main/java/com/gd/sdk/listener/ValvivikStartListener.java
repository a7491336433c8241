/*
 * Callback of valvivikStart: onSuccess continues, while onExit means the app is unconfigured.
 */
package com.gd.sdk.listener;

public interface ValvivikStartListener {
    void onSuccess();

    void onExit();
}
