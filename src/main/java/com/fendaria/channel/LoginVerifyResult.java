package com.fendaria.channel;

/**
 * 登陆登录服务器验证返回值，服务器返回的时json，需要自己解析
 */
public class LoginVerifyResult {
    //用户ID
    public String userID;
}
