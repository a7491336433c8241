/*
 * Provides the base screen for one-field login steps: subclasses supply the request behavior, the
 * parameter key and what to do on acceptance. send trims the input, disables the button and asks
 * the active session to run the request. The callback moves to the UI thread, where handleReply
 * re-enables the button, checks for a transport error, parses the JSON reply and compares its
 * returnCode with OK. Only an accepted reply runs onAccepted and then finishes with RESULT_OK.
 */
package com.solnonia.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;

import org.json.JSONObject;

/**
 * A step of the login flow for FB identities: one field, sent to the login server as one request.
 * A refused or failed request shows its message and the user may try again; back cancels the login.
 */
abstract class LoginStepActivity extends Activity {
    TextView promptView;
    EditText inputView;
    Button sendButton;
    TextView messageView;

    abstract RequestBehavior getBehavior();

    abstract String getParameterName();

    /** The server accepted the step. */
    abstract void onAccepted(TWMSession session, JSONObject reply) throws Exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        promptView = new TextView(this);
        inputView = new EditText(this);
        // Every step gets the phone keypad, the SMS code step included.
        inputView.setInputType(InputType.TYPE_CLASS_PHONE);
        sendButton = new Button(this);
        sendButton.setText("送出");
        messageView = new TextView(this);
        layout.addView(promptView);
        layout.addView(inputView);
        layout.addView(sendButton);
        layout.addView(messageView);
        setContentView(layout);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String value = inputView.getText().toString().trim();
        // Blank or whitespace-only input never reaches the server.
        if (value.isEmpty()) {
            messageView.setText("請輸入資料");
            return;
        }
        // Stays disabled until handleReply runs, so a tap cannot send a second request while one
        // is pending.
        sendButton.setEnabled(false);
        Bundle params = new Bundle();
        params.putString(getParameterName(), value);
        final TWMSession session = TWMSession.getActiveSession();
        session.doRequest(getBehavior(), new Request.Callback() {
            @Override
            public void onCompleted(final Response response, Behavior behavior) {
                // Posts to the UI thread because handleReply changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleReply(session, response);
                    }
                });
            }
        }, params);
    }

    private void handleReply(TWMSession session, Response response) {
        sendButton.setEnabled(true);
        if (response.getError() != null) {
            // Any transport error shows the timeout message, whatever its cause.
            messageView.setText(ErrMsg.SOCKET_TIME_OUT);
            return;
        }
        try {
            JSONObject reply = new JSONObject(response.getRawResponse());
            // An unknown returnCode maps to null and is treated as a refusal, showing returnDesc,
            // or an empty text when it is absent.
            if (EnumUtils.getEnumByValue(ReturnCode.class, reply.getString("returnCode")) != ReturnCode.OK) {
                messageView.setText(reply.optString("returnDesc"));
                return;
            }
            // onAccepted runs before finish; if it throws, the catch shows the format error and
            // the screen stays open.
            onAccepted(session, reply);
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            L.e(e.getMessage(), e);
            messageView.setText("伺服器回傳格式錯誤");
        }
    }

    @Override
    public void onBackPressed() {
        TWMSession.getActiveSession().runLoginCancel();
        super.onBackPressed();
    }
}
