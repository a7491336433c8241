/*
 * Login result that ChanAgent.LoginRet sends to the game; toString shows userID and token but
 * leaves out extData.
 */
package com.fendaria.channel;

/**
 * 渠道登录信息
 */
public class UyeLoginInfo {
    //用户ID
    public String userID;

    //Token(和服务器通讯使用)
    public String token;

    //扩展数据(用于服务器验证)
    public String extData;

    @Override
    public String toString() {
        return String.format("userID:%s token:%s", userID, token);
    }
}
