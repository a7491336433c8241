package com.fendaria.channel;

/**
 * ChanAgent.LoginRet reads info only when status is Success.
 */
public interface UyeChanLoginCallback {
    /**
     * 渠道登录回调
     * @param status
     * @param info
     */
    void callback(UyeLoginStatus status, UyeLoginInfo info);
}
