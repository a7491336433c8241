/*
 * Callback that reports a Facebook share outcome as one int.
 */
package com.gd.sdk.listener;

public interface ValvivikFacebookShareListener {
    void onFacebookShare(int result);
}
