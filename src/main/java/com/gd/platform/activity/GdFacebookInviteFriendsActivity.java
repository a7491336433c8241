/*
 * Shows Facebook's game request dialog, built from the title and message parsed out of the
 * intent's JSON, and reports the outcome with type 14 as a JSON GDFaceBookInviteFrisResult. The
 * callback is registered before show. On success it logs the invite event and sends code 1 with
 * the request id and recipients. Cancel sends code 0 and error sends -1, both through endWith.
 */
package com.gd.platform.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.gd.platform.action.GDAction;
import com.gd.platform.constant.GDEventType;
import com.gd.sdk.invite.GDFaceBookInviteFrisResult;
import com.gd.sdk.invite.GDFacebookInviteFrisContent;

/**
 * Invites Facebook friends with a game request (GDSDKTest type 14).
 */
public class GdFacebookInviteFriendsActivity extends GdFacebookBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GDFacebookInviteFrisContent content = JSON.parseObject(getIntent().getStringExtra("PROXY_INTENT_DATA"), GDFacebookInviteFrisContent.class);
        GameRequestDialog dialog = new GameRequestDialog(this);
        dialog.registerCallback(new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // The invite event is logged only for a completed request, and before the result
                // is sent.
                new GDAction(GdFacebookInviteFriendsActivity.this).handlerLogEvent(GDEventType.GD_EVENT_TYPE_FB_INVITE, null);
                GDFaceBookInviteFrisResult r = new GDFaceBookInviteFrisResult();
                r.setCode(1);
                r.setRequestId(result.getRequestId());
                r.setRecipients(result.getRequestRecipients());
                end(14, JSON.toJSONString(r));
            }

            @Override
            public void onCancel() {
                endWith(0);
            }

            @Override
            public void onError(FacebookException error) {
                endWith(-1);
            }
        });
        dialog.show(new GameRequestContent(content.getTitle(), content.getMessage()));
    }

    /**
     * Cancel and error carry only a code; the request id and recipients stay unset in the JSON.
     */
    private void endWith(int code) {
        GDFaceBookInviteFrisResult r = new GDFaceBookInviteFrisResult();
        r.setCode(code);
        end(14, JSON.toJSONString(r));
    }
}
