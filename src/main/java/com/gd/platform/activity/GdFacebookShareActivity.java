/*
 * Parses a GDShareFacebookContent from the intent's JSON, shows Facebook's share dialog for its
 * link URL, and answers type 9 from the dialog's callback. The callback is registered before the
 * dialog is shown.
 */
package com.gd.platform.activity;

import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.gd.platform.action.GDAction;
import com.gd.platform.constant.GDEventType;
import com.gd.sdk.share.GDShareFacebookContent;

/**
 * Shares a link on Facebook (GDSDKTest type 9): 1 shared, 0 cancelled, -1 failed.
 */
public class GdFacebookShareActivity extends GdFacebookBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GDShareFacebookContent content = JSON.parseObject(getIntent().getStringExtra("PROXY_INTENT_DATA"), GDShareFacebookContent.class);
        ShareDialog dialog = new ShareDialog(this);
        dialog.registerCallback(new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Only a completed share logs the share event; cancel and error send their code
                // without logging.
                new GDAction(GdFacebookShareActivity.this).handlerLogEvent(GDEventType.GD_EVENT_TYPE_FB_SHARE, null);
                end(9, "1");
            }

            @Override
            public void onCancel() {
                end(9, "0");
            }

            @Override
            public void onError(FacebookException error) {
                end(9, "-1");
            }
        });
        // The link string becomes a Uri for ShareLinkContent; the outcome arrives in the callback
        // registered above.
        dialog.show(new ShareLinkContent(Uri.parse(content.getLinkUrl())));
    }
}
