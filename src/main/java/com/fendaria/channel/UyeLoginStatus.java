/*
 * Outcome of a channel login; only Success makes ChanAgent.LoginRet send a message to the game.
 */
package com.fendaria.channel;

/**
 * 登陆状态
 */
public enum UyeLoginStatus {
    Success,
    Failed,
    Cancel,
    NotInit
}
