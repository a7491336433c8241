/*
 * Logs the player in and hands the user and a server to the game. onCreate starts a quick login
 * when GDLoginFreeAction allows it, otherwise it shows GDLoginView. Any action result carrying a
 * user goes to loginDone. A quick login that fails (104 without a user) falls back to the login
 * view, and a successful guest binding (205) closes the more dialog. loginDone is static and
 * shared with the kept-accounts screen; it chooses the server, and sendLogin sends type 1 and
 * closes screens through the static current field.
 */
package com.gd.platform.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.gd.platform.action.GDLoginAction;
import com.gd.platform.action.GDLoginFreeAction;
import com.gd.platform.action.GDServerAction;
import com.gd.platform.action.GDTrialBindingAction;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.listener.GDActionListener;
import com.gd.platform.listener.GDLoginActionListener;
import com.gd.platform.listener.GDLoginFreeTokenInvalidListener;
import com.gd.platform.listener.GDLoginViewListener;
import com.gd.platform.test.GDSDKTest;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDToast;
import com.gd.platform.view.GDBaseView;
import com.gd.platform.view.GDLoginView;
import com.gd.sdk.GDLib;
import com.gd.sdk.dto.GDInfoUser;
import com.gd.sdk.dto.GDLoginInfo;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.utils.ResLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The login screen: a quick login where a session is kept, else the login view (Facebook, guest,
 * kept accounts, "more": the guest-account recovery form). Ends with the user and the last or
 * recommended server (GDSDKTest type 1).
 */
public class GdSdkLoginActivity extends Activity implements GDActionListener, GDLoginActionListener,
        GDLoginViewListener, GDLoginFreeTokenInvalidListener {

    /**
     * The live login screen, so that loginDone called from another activity can close it too.
     * onDestroy clears it only while it still points here.
     */
    private static GdSdkLoginActivity current;

    private FrameLayout gd_login_container;
    private CheckBox gd_login_clause;
    private GDLoginAction mGDLoginAction;
    private GDLoginFreeAction mGDLoginFreeAction;
    private GDLoginView mGDLoginView;
    private Dialog moreDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        setContentView(ResLoader.getLayout(this, "gd_sdk_login"));
        GDBaseView.bindViews(this, getWindow().getDecorView());
        mGDLoginAction = new GDLoginAction(this);
        mGDLoginAction.setActivity(this);
        mGDLoginAction.setEventListener(this);
        mGDLoginAction.setActionListener(this);
        mGDLoginFreeAction = new GDLoginFreeAction(this);
        mGDLoginFreeAction.setActionListener(this);
        mGDLoginFreeAction.setOnLoginFreeTokenInvalidListener(this);

        GDInfoUser user = GDLib.getInstance().getUserInfo(this);
        // user comes from GDLib. The quick login is tried only when free login is on and a login
        // name is kept.
        if (mGDLoginFreeAction.isFreeLogin() && mGDLoginFreeAction.getLoginName() != null) {
            mGDLoginFreeAction.freeLogin(user.getSessionid(), String.valueOf(user.getLoginType()),
                    user.getShowname(), user.getUserid(), true);
        } else {
            showLoginView();
        }
    }

    private void showLoginView() {
        // The view is built once; a later call, such as a second 104, keeps the existing view
        // rather than adding another to the container.
        if (mGDLoginView != null) {
            return;
        }
        mGDLoginView = new GDLoginView(this);
        mGDLoginView.setViewAction(mGDLoginAction);
        mGDLoginView.setEventListener(this);
        gd_login_container.addView(mGDLoginView.view);
        // The check box state is copied now and again on every change, so the view always holds
        // whether the clause box is checked.
        mGDLoginView.setCheck(gd_login_clause.isChecked());
        gd_login_clause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mGDLoginView.setCheck(isChecked);
            }
        });
    }

    @Override
    public void onActionResult(int requestCode, Map<String, Object> map) {
        // A user in the map ends the login, whatever the request code.
        Object user = map.get("user");
        if (user != null) {
            loginDone(this, (User) user);
        } else if (requestCode == 104) {
            showLoginView();
        } else if (requestCode == 205 && map.get("code") != null && (Integer) map.get("code") == GDConfig.CODE_SUCCESS) {
            GDToast.showFastToast(this, "gd_trial_binding_success");
            moreDialog.dismiss();
        }
    }

    @Override
    public void onLoginFreeTokenInvalidListener(HashMap<String, Object> map) {
        // Only the kept record is deleted here; this handler does not open the login view.
        mGDLoginFreeAction.deleteUserRecord(map);
        GDToast.showFastToast(this, "gd_login_token_invalid");
    }

    @Override
    public void showLoginBindingToast(String text) {
        GDToast.showToast(this, text);
    }

    /** The guest-account recovery form: the guest's id and password, and the email to bind. */
    @Override
    public void showMore() {
        final View form = View.inflate(this, ResLoader.getLayout(this, "gd_trial_binding"), null);
        final GDTrialBindingAction action = new GDTrialBindingAction(this);
        action.setActionListener(this);
        // A new dialog is built on each call and kept in moreDialog so the 205 result can dismiss
        // it.
        moreDialog = new Dialog(this);
        moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        moreDialog.setContentView(form);
        ((Button) form.findViewById(ResLoader.getId(this, "gd_trial_submit"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.trialBindingEmail(text(form, "gd_trial_showid"), text(form, "gd_trial_email"),
                        text(form, "gd_trial_password"), text(form, "gd_trial_rand_pwd"));
            }
        });
        moreDialog.show();
    }

    /**
     * Finds the view by resource name under root and returns its text trimmed; the member center
     * uses it too. The id must name an EditText, or the cast fails.
     */
    static String text(View root, String id) {
        return ((EditText) root.findViewById(ResLoader.getId(root.getContext(), id))).getText().toString().trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the login action.
        mGDLoginAction.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
    }

    /**
     * Ends a login from this screen or the kept-accounts one: quick login on, the server the
     * player chose last (else the recommended one of the list, kept as the player's), type 1 to the game, then the
     * binding toast for an unbound account.
     */
    static void loginDone(final Activity activity, final User user) {
        // Quick login is switched on before the server is resolved, so the next start of this
        // screen tries freeLogin.
        GDLib.getInstance().getConfigSP(activity).setLoginFree(true);
        Server last = GDAppInfo.getInstance().getServer(activity);
        // A server the player chose before wins; only without one is the list fetched for this
        // user.
        if (last != null) {
            sendLogin(activity, user, last);
            return;
        }
        GDServerAction action = new GDServerAction(activity);
        action.setActionListener(new GDActionListener() {
            @Override
            public void onActionResult(int requestCode, Map<String, Object> map) {
                Server recommend = (Server) map.get("recommend");
                // The recommended server is saved only when the reply has one. A null recommend is
                // still passed on, so the game then gets the user with no server.
                if (recommend != null) {
                    GDAppInfo.getInstance().saveServer(activity, recommend);
                }
                sendLogin(activity, user, recommend);
            }
        });
        action.getServerList(user.getUserId());
    }

    private static void sendLogin(Activity activity, User user, Server server) {
        GDLoginInfo info = new GDLoginInfo();
        info.setUser(user);
        info.setServer(server);
        GDSDKTest.getIntance().handlerResult(1, JSON.toJSONString(info));
        // current is read at send time. Called from the kept-accounts screen, this closes the
        // login screen as well, after its binding toast.
        GdSdkLoginActivity login = current;
        if (login != null) {
            login.mGDLoginAction.showBindingToast(user);
            login.finish();
        }
        // The calling activity always closes, whichever screen called loginDone.
        activity.finish();
    }
}
