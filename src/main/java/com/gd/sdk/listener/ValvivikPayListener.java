/*
 * Callback of valvivikSinglePay: a success flag and an int point.
 */
package com.gd.sdk.listener;

public interface ValvivikPayListener {
    void onPayResult(boolean result, int point);
}
