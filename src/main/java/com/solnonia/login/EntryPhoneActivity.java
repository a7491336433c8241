package com.solnonia.login;

import android.os.Bundle;

import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.RequestCode;

import org.json.JSONObject;

/**
 * Phone entry for FB identities (START_LOGIN's userStatus "1"): sends ENTRY_PHONE; once the server
 * accepts the number, the session goes on to the SMS code.
 */
public class EntryPhoneActivity extends LoginStepActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userName = getIntent().getStringExtra("userName");
        promptView.setText((userName == null ? "" : userName + "，") + "請輸入手機號碼以接收驗證簡訊");
    }

    @Override
    RequestBehavior getBehavior() {
        return RequestBehavior.ENTRY_PHONE;
    }

    @Override
    String getParameterName() {
        return "phone";
    }

    @Override
    void onAccepted(TWMSession session, JSONObject reply) {
        session.onActivityResult(this, RequestCode.ENTRY_PHONE.getRequestCode(), RESULT_OK, null);
    }
}
