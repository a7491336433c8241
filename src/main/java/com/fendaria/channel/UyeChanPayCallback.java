package com.fendaria.channel;

/**
 * payInfo may be null. ChanAgent.PayRet reports null as a failed payment.
 */
public interface UyeChanPayCallback {
    /**
     * 渠道支付回调
     * @param payInfo
     */
    void callback(UyePayInfo payInfo);
}
