/*
 * Shows Facebook's app invite dialog for content parsed from the intent's JSON, then turns the
 * dialog's outcome into a small JSON result that the base class hands on before closing the
 * screen.
 */
package com.gd.platform.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.gd.sdk.invite.GDFacebookAppInviteContent;

/**
 * Facebook app invite (GDSDKTest type 15): code 1 sent, 0 cancelled, -1 failed, with a message.
 */
public class GdFacebookAppInviteActivity extends GdFacebookBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate starts the Facebook SDK, so it must run before the dialog is built.
        super.onCreate(savedInstanceState);
        // The extra here is a JSON string that fastjson parses into the invite content.
        GDFacebookAppInviteContent content = JSON.parseObject(getIntent().getStringExtra("PROXY_INTENT_DATA"), GDFacebookAppInviteContent.class);
        AppInviteDialog dialog = new AppInviteDialog(this);
        dialog.registerCallback(new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                endWith(1, "success");
            }

            @Override
            public void onCancel() {
                endWith(0, "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                endWith(-1, error.getMessage());
            }
        });
        dialog.show(new AppInviteContent(content.getApplinkUrl(), content.getPreviewImageUrl()));
    }

    /**
     * For example, a cancel produces a result with code 0 and msg "cancel", handed on under type
     * 15.
     */
    private void endWith(int code, String msg) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        end(15, result.toJSONString());
    }
}
