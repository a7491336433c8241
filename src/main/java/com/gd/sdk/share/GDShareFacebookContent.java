package com.gd.sdk.share;

/**
 * What a Facebook share posts: the link.
 */
public class GDShareFacebookContent {

    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
