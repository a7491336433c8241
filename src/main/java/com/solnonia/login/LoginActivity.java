/*
 * Builds the login menu as a vertical layout in code and hands each choice to a sign-in path. The
 * SSO path wraps the active session's own listener, forwarding every callback before closing. The
 * Facebook path caches an FB token, reloads it into the session and reports FB_LOGIN as RESULT_OK
 * so the session carries the flow on. A Facebook cancel or error stays on this screen with a
 * message, while back reports a cancelled login to the session.
 */
package com.solnonia.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.solnonia.android.ssoutil.LoginData;
import com.solnonia.android.ssoutil.TWMAuth;
import com.solnonia.android.ssoutil.TWMAuthListener;
import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.model.AccessToken;

/**
 * The login menu: sign in through the operator's SSO client or through Facebook. Reports its
 * outcome to the active session itself; back cancels the login.
 */
public class LoginActivity extends Activity {
    Button ssoButton;
    Button facebookButton;
    TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText("請選擇登入方式");
        ssoButton = new Button(this);
        ssoButton.setText("會員登入");
        facebookButton = new Button(this);
        facebookButton.setText("Facebook 登入");
        messageView = new TextView(this);
        layout.addView(title);
        layout.addView(ssoButton);
        layout.addView(facebookButton);
        layout.addView(messageView);
        setContentView(layout);

        ssoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithSso();
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });
    }

    private void loginWithSso() {
        final TWMSession session = TWMSession.getActiveSession();
        TWMAuth auth = new TWMAuth(0);
        // Staging sessions switch the SSO client to staging mode before login is called on it.
        if (session.isStaging()) {
            auth.setStagingMode(this, "Staging");
        }
        // The session's own listener caches the SSO token (identity TWM) and goes on at START_LOGIN.
        final TWMAuthListener sessionListener = session.new TWMCallBackListener();
        auth.login(this, new TWMAuthListener() {
            @Override
            public void onComplete(LoginData data) {
                // Forwards to the session before finishing, so the session receives the SSO data
                // even though this screen closes.
                sessionListener.onComplete(data);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String description, Throwable ex) {
                sessionListener.onError(errorCode, description, ex);
                // An error closes the screen without setting a result, so the caller sees
                // RESULT_CANCELED.
                finish();
            }

            @Override
            public void onLogout(int errorCode) {
                // A logout is only forwarded; the screen stays open.
                sessionListener.onLogout(errorCode);
            }
        });
    }

    private void loginWithFacebook() {
        LoginManager.getInstance().logIn(this, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                TWMSession session = TWMSession.getActiveSession();
                // Facebook gives no expiry or creation date here, so AccessToken stamps creation
                // now and expiry DEFAULT_LIFETIME_MS later.
                AccessToken token = new AccessToken(result.getAccessToken().getToken(), null, IdentityType.FB, null);
                // The token is saved first and then reloaded, so the session's in-memory token
                // matches the cache before the FB_LOGIN result is processed.
                session.getTokenCachingOperator().save(token.toCacheBundle());
                session.reloadToken();
                session.onActivityResult(LoginActivity.this, RequestCode.FB_LOGIN.getRequestCode(), RESULT_OK, null);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                // Cancel and error leave the activity open so the user can try again or pick the
                // other method.
                messageView.setText("已取消 Facebook 登入");
            }

            @Override
            public void onError(FacebookException error) {
                messageView.setText("Facebook 登入失敗：" + error.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Tells the session about the cancel before the default back handling finishes this
        // screen.
        TWMSession.getActiveSession().runLoginCancel();
        super.onBackPressed();
    }
}
