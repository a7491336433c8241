/*
 * Callback that receives the content of a URL request as one string.
 */
package com.fendaria.channel;

public interface UrlRequestCallBack {
    public void callback(String content);
}
