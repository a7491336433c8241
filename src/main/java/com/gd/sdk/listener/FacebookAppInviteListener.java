/*
 * Callback for a Facebook app invite: a result code and message.
 */
package com.gd.sdk.listener;

public interface FacebookAppInviteListener {
    void onResult(int code, String msg);
}
