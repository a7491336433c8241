package com.fendaria.game.hl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.fendaria.channel.Channel;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.dto.GDUserRecordInfo;
import com.gd.sdk.GDLib;
import com.gd.sdk.GDSDK;
import com.gd.sdk.GDScreensTestBase;
import com.gd.sdk.dialog.GDPermissionTips;
import com.gd.sdk.dto.GDInfoUser;
import com.gd.sdk.dto.GDPermissionInfo;
import com.gd.sdk.dto.Server;
import com.gd.sdk.listener.ValvivikStartListener;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs the game reaches through Channel with ChanSDK as the agent. */
public class ChanSDKTest extends GDScreensTestBase {

    private ChanSDK agent() throws Exception {
        java.lang.reflect.Field f = Channel.class.getDeclaredField("_ChanAgent");
        f.setAccessible(true);
        return (ChanSDK) f.get(null);
    }

    @Test
    public void initAsksForLackingPermissionsThenInits() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        startGame(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        GDPermissionTips tips = (GDPermissionTips) ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertFalse(agent().hasInited());
        ListView list = (ListView) view(tips.getWindow().getDecorView(), "gd_listview");
        assertEquals(3, list.getAdapter().getCount());
        String[] titles = {"Storage", "Phone", "Location"};
        for (int i = 0; i < 3; i++) {
            GDPermissionInfo row = (GDPermissionInfo) list.getAdapter().getItem(i);
            assertEquals(titles[i], row.getTitle());
            assertEquals(app.getResources().getIdentifier("gd_permission_icon" + (i + 1), "drawable", app.getPackageName()), row.getIcon());
            assertEquals(app.getString(app.getResources().getIdentifier("gd_permission_description_text" + (i + 1), "string", app.getPackageName())), row.getDescription());
        }
        assertEquals("Permissions of Security", ((TextView) view(tips.getWindow().getDecorView(), "gd_permission_title")).getText().toString());
        click(view(tips.getWindow().getDecorView(), "gd_permission_next"));
        assertFalse(tips.isShowing());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(agent().hasInited());

        // without the SDK's settings the game has to end
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("GD_GAME_CODE");
        final boolean[] exit = {false};
        GDSDK.valvivikStart(main, new ValvivikStartListener() {
            public void onSuccess() {
            }

            public void onExit() {
                exit[0] = true;
            }
        });
        assertTrue(exit[0]);
    }

    @Test
    public void loginAsGuestGetsRecommendedServer() throws Exception {
        startGame(Manifest.permission.INTERNET);
        Channel.CallFunc("Login", "");
        Activity login = next(main);
        view(login, "gd_login_clause").performClick();
        click(view(login, "gd_sw"));
        assertEquals("Please agree to the terms of service first.", ShadowToast.getTextOfLatestToast());
        view(login, "gd_login_clause").performClick();
        click(view(login, "gd_sw"));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Guest sign-in", shadowOf(warning).getTitle().toString());
        reply("{\"code\":1000,\"userid\":\"u1\",\"showname\":\"guest1\",\"currentType\":\"2\",\"sessionid\":\"s1\","
                + "\"token\":\"t1\",\"showid\":\"G1\",\"randomPwd\":\"p1\",\"data\":[]}");
        reply("{\"code\":1000,\"data\":[{\"servercode\":\"a\",\"servername\":\"A\",\"address\":\"a.example:1\"},"
                + "{\"servercode\":\"b\",\"servername\":\"B\",\"address\":\"b.example:2\",\"recommend\":1}]}");
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loopUntil(() -> login.isFinishing());
        assertEquals("/gd/login/trial", sent().get("path"));
        assertEquals("u1", sent().get("userid"));
        assertEquals("{\"userID\":\"s1\",\"token\":\"t1\"}", game("LoginRet"));
        assertEquals("{\"serverid\":\"b\",\"name\":\"B\",\"address\":\"b.example:2\"}", game("ServerChooseRet"));
        assertEquals("b", GDAppInfo.getInstance().getServer(app).getServercode());
        assertEquals(app.getString(app.getResources().getIdentifier("gd_login_binding_msg_trial", "string", app.getPackageName())),
                ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void loginWithKeptSessionAndKeptAccounts() throws Exception {
        startGame(Manifest.permission.INTERNET);
        GDInfoUser u = new GDInfoUser();
        u.setUserid("u1");
        u.setShowname("guest1");
        u.setLoginType(2);
        u.setSessionid("s1");
        GDAppInfo.getInstance().saveUserInfo(app, u);
        GDLib.getInstance().getConfigSP(app).setLoginFree(true);
        Server a = new Server();
        a.setServercode("a");
        a.setServername("A");
        a.setAddress("x");
        GDAppInfo.getInstance().saveServer(app, a);
        reply("{\"code\":1000,\"userid\":\"u1\",\"currentType\":2,\"sessionid\":\"s2\",\"token\":\"t2\"}");
        Channel.CallFunc("Login", "");
        Activity login = next(main);
        loopUntil(login::isFinishing);
        assertEquals("s1", sent().get("sessionid"));
        assertEquals("{\"userID\":\"s2\",\"token\":\"t2\"}", game("LoginRet"));
        assertEquals("{\"serverid\":\"a\",\"name\":\"A\",\"address\":\"x\"}", game("ServerChooseRet"));

        // the kept accounts, newest first: an expired one is dropped, one deleted, one logs in
        GDLib.getInstance().getConfigSP(app).setLoginFree(false);
        for (String n : new String[]{"c", "b", "a"}) {
            GDUserRecordInfo r = new GDUserRecordInfo();
            r.setUserId("id" + n);
            r.setUserName(n);
            r.setUserLoginType(2);
            r.setUserSessionid("s" + n);
            GDAppInfo.getInstance().saveUserRecord(app, r);
        }
        UnityPlayer.messages.clear();
        Channel.CallFunc("Login", "");
        login = next(main);
        click(view(login, "gd_valvivik"));
        Activity members = next(login);
        ListView list = (ListView) view(members, "gd_member_list");
        assertEquals(4, list.getAdapter().getCount());
        reply("{\"code\":1006}");
        shadowOf(list).performItemClick(0);
        loopUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("This sign-in has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals("sa", sent().get("sessionid"));
        click(view(list.getAdapter().getView(0, null, list), "gd_member_item_delete"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("c", ((GDUserRecordInfo) list.getAdapter().getItem(0)).getUserName());
        reply("{\"code\":1000,\"userid\":\"idc\",\"currentType\":2,\"sessionid\":\"sc2\",\"token\":\"tc\"}");
        shadowOf(list).performItemClick(0);
        loopUntil(members::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals("{\"userID\":\"sc2\",\"token\":\"tc\"}", game("LoginRet"));
        assertEquals("{\"serverid\":\"a\",\"name\":\"A\",\"address\":\"x\"}", game("ServerChooseRet"));
    }

    @Test
    public void loginWithFacebookAfterGuestRecovery() throws Exception {
        startGame(Manifest.permission.INTERNET);
        Channel.CallFunc("Login", "");
        Activity login = next(main);
        click(view(login, "gd_more"));
        Dialog form = ShadowDialog.getLatestDialog();
        View root = form.getWindow().getDecorView();
        String[][] fields = {{"gd_trial_showid", "G1"}, {"gd_trial_rand_pwd", "p1"}, {"gd_trial_email", "e@x.y"}, {"gd_trial_password", "pw"}};
        for (String[] f : fields) {
            ((EditText) view(root, f[0])).setText(f[1]);
        }
        reply("{\"code\":1000}");
        click(view(root, "gd_trial_submit"));
        loopUntil(() -> !form.isShowing());
        Map<String, String> trial = sent();
        assertEquals("/gd/trial/binding/email", trial.get("path"));
        assertEquals("G1 e@x.y p1", trial.get("showid") + " " + trial.get("email") + " " + trial.get("randPwd"));
        assertEquals("Your guest account is bound.", ShadowToast.getTextOfLatestToast());

        LoginManager.getInstance().setSignInUser("fb1", "fbt");
        reply("{\"code\":1000,\"userid\":\"u2\",\"showname\":\"Fb\",\"currentType\":\"1\",\"sessionid\":\"s2\","
                + "\"token\":\"t2\",\"data\":[{\"type\":3,\"username\":\"e@x.y\"}]}");
        reply("{\"code\":1000,\"data\":[{\"servercode\":\"a\",\"servername\":\"A\",\"address\":\"x\"}]}");
        click(view(login, "gd_fackbook"));
        loopUntil(login::isFinishing);
        assertEquals("fb1", sent().get("thirdid"));
        assertEquals("{\"userID\":\"s2\",\"token\":\"t2\"}", game("LoginRet"));
        assertEquals("{\"serverid\":\"a\",\"name\":\"A\",\"address\":\"x\"}", game("ServerChooseRet"));
        // a bound account gets no binding toast
        assertEquals("Your guest account is bound.", ShadowToast.getTextOfLatestToast());
    }
}
