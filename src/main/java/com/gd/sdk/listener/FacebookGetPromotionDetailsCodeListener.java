/*
 * Callback that receives a single promotion code as a string.
 */
package com.gd.sdk.listener;

public interface FacebookGetPromotionDetailsCodeListener {
    void onResult(String promotionCode);
}
