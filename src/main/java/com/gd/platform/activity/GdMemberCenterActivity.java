/*
 * Shows the accounts bound to a user and lets the player bind an email, a phone or Facebook, or
 * log out. onCreate fills the view fields with GDBaseView.bindViews, reads the intent's map and
 * points all four buttons at one click handler. onClick reads the form fields and hands them to
 * GDLoginBindingAction. The action's results return through onActionResult, which redraws the
 * bound list on success. Activity results are forwarded to the same action.
 */
package com.gd.platform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gd.platform.action.GDLoginBindingAction;
import com.gd.platform.app.GDApp;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.dto.GDBindingUserRecord;
import com.gd.platform.listener.GDActionListener;
import com.gd.platform.test.GDSDKTest;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDToast;
import com.gd.platform.view.GDBaseView;
import com.gd.sdk.listener.ValvivikMemberListener;
import com.gd.utils.ResLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The member center: the accounts bound to the player, binding an email, a phone or Facebook,
 * and logout (ValvivikMemberListener.onLogout).
 */
public class GdMemberCenterActivity extends Activity implements View.OnClickListener, GDActionListener {

    private TextView gd_member_bound;
    private Button gd_member_bind_email;
    private Button gd_member_bind_phone;
    private Button gd_member_bind_fb;
    private Button gd_member_logout;
    /**
     * Map from the intent; only its userId key is read, by showBound.
     */
    private HashMap<String, String> data;
    private GDLoginBindingAction mGDLoginBindingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLoader.getLayout(this, "gd_member_center"));
        GDBaseView.bindViews(this, getWindow().getDecorView());
        // PROXY_INTENT_DATA must hold a serialized HashMap, or the cast fails here.
        data = (HashMap<String, String>) getIntent().getSerializableExtra("PROXY_INTENT_DATA");
        mGDLoginBindingAction = new GDLoginBindingAction(this);
        mGDLoginBindingAction.setActionListener(this);
        // One listener serves all four buttons; onClick tells them apart by reference.
        for (View v : new View[]{gd_member_bind_email, gd_member_bind_phone, gd_member_bind_fb, gd_member_logout}) {
            v.setOnClickListener(this);
        }
        showBound();
    }

    private void showBound() {
        // The record is looked up for the userId from the intent; a null record shows the
        // gd_binding_none text.
        GDBindingUserRecord record = GDAppInfo.getInstance().getUserBindingAccount(this, data.get("userId"));
        StringBuilder text = new StringBuilder();
        if (record != null) {
            append(text, "gd_email", record.getUserEmailName());
            append(text, "gd_phone", record.getUserPhoneName());
            append(text, "gd_facebook", record.getUserFacebookName());
        }
        // With an email and Facebook bound and no phone, the text is two lines, email first, then
        // Facebook. When nothing is bound, the gd_binding_none string is shown instead.
        gd_member_bound.setText(text.length() > 0 ? text.toString() : ResLoader.getString(this, "gd_binding_none"));
    }

    private void append(StringBuilder text, String label, String account) {
        if (account != null) {
            // A newline goes before every entry but the first, so the text starts and ends without
            // a blank line. Each line reads the label resource, a colon, then the account name.
            text.append(text.length() > 0 ? "\n" : "").append(ResLoader.getString(this, label)).append(": ").append(account);
        }
    }

    @Override
    public void onClick(View v) {
        View root = getWindow().getDecorView();
        if (v == gd_member_bind_email) {
            // GdSdkLoginActivity.text trims each field before it is passed on.
            mGDLoginBindingAction.bindingEmail(GdSdkLoginActivity.text(root, "gd_member_email"),
                    GdSdkLoginActivity.text(root, "gd_member_password"));
        } else if (v == gd_member_bind_phone) {
            mGDLoginBindingAction.bindingPhone(GdSdkLoginActivity.text(root, "gd_member_phone"),
                    GdSdkLoginActivity.text(root, "gd_member_phone_password"), GdSdkLoginActivity.text(root, "gd_member_sms"));
        } else if (v == gd_member_bind_fb) {
            mGDLoginBindingAction.turn2Facebook(this);
        } else if (v == gd_member_logout) {
            // the game hears of the logout once: from its listener, else from the broadcast
            ValvivikMemberListener listener = GDSDKTest.getIntance().getValvivikMemberListener();
            // The session is cleared before onLogout is called, so the game's handler runs after
            // the clear.
            if (listener != null) {
                GDApp.clearSession(this);
                listener.onLogout();
            } else {
                GDApp.logoutSdk(this);
            }
            // Both logout branches close the screen.
            finish();
        }
    }

    @Override
    public void onActionResult(int requestCode, Map<String, Object> map) {
        // Comparing a boxed Integer with equals means a missing or non-Integer code counts as
        // failure without a cast exception; failures show nothing here.
        if (Integer.valueOf(GDConfig.CODE_SUCCESS).equals(map.get("code"))) {
            GDToast.showFastToast(this, "gd_binding_success");
            showBound();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mGDLoginBindingAction.onActivityResult(requestCode, resultCode, intent);
    }
}
