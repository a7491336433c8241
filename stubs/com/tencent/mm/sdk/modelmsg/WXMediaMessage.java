/*
 * Stand-in for the WeChat SDK's shared message: plain data.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public Object mediaObject;
    public String description;
    public byte[] thumbData;
}
