/*
 * Stand-in for the WeChat SDK's image content: plain data.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
