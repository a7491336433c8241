/*
 * Stand-in for the WeChat SDK's text content: plain data.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
    public String text;
}
