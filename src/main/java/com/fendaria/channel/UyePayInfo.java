/*
 * Payment result sent to the game by ChanAgent.PayRet. success holds PaySuccess 1, PayFailed 0 or
 * PayUnkonw -1, and toString leaves out extData.
 */
package com.fendaria.channel;

/**
 * 支付回调
 */
public class UyePayInfo {

    //支付成功
    public static final int PaySuccess = 1;
    //支付失败
    public static final int PayFailed = 0;
    //支付结果未知
    public static final int PayUnkonw = -1;

    public int success;


    public String msg;

    //支付附带信息(依赖接口)
    public String extData;
    public String toString() {
        return String.format("success:%d; msg:%s", success, msg);
    }
}
