/*
 * Drives the GD login, account and pay screens through Channel with ChanSDK as the agent, using
 * the helpers of GDScreensTestBase under Robolectric. Each test plays one flow: start-up
 * permission tips, guest, kept-session, kept-account and Facebook login, the server list and
 * server check, the member center, role events, Facebook sharing and store payment. Each flow
 * checks both the requests the SDK sends and the results that reach the game.
 */
package com.fendaria.game.hl;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.View;
import android.widget.*;

import com.android.billingclient.api.*;
import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.fendaria.channel.Channel;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.dto.GDUserRecordInfo;
import com.gd.platform.test.GDSDKTest;
import com.gd.platform.util.GDCoinUtil;
import com.gd.sdk.*;
import com.gd.sdk.dialog.GDPermissionTips;
import com.gd.sdk.dto.*;
import com.gd.sdk.listener.*;
import com.gd.utils.ResLoader;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.*;

/** The jobs the game reaches through Channel with ChanSDK as the agent. */
public class ChanSDKTest extends GDScreensTestBase {

    /**
     * Reads Channel's private static _ChanAgent by reflection, so the test sees the ChanSDK
     * instance Channel drives; the cast throws ClassCastException if another agent is set.
     */
    private ChanSDK agent() throws Exception {
        java.lang.reflect.Field f = Channel.class.getDeclaredField("_ChanAgent");
        f.setAccessible(true);
        return (ChanSDK) f.get(null);
    }

    @Test
    public void initAsksForLackingPermissionsThenInits() throws Exception {
        // CAMERA is granted beforehand, and both it and INTERNET are left out of the tips rows and
        // of the permission request.
        shadowOf(app).grantPermissions(CAMERA);
        startGame(INTERNET, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, ACCESS_FINE_LOCATION, CAMERA);
        GDPermissionTips tips = (GDPermissionTips) ShadowDialog.getLatestDialog();
        View root = tips.getWindow().getDecorView();
        // Init is held while the tips are open and finishes only after they are dismissed.
        assertFalse(agent().hasInited());
        ListAdapter rows = ((ListView) view(root, "gd_listview")).getAdapter();
        String shown = "";
        for (int i = 0; i < rows.getCount(); i++) {
            GDPermissionInfo row = (GDPermissionInfo) rows.getItem(i);
            // Row icons are expected to be gd_permission_icon1, 2 and 3 in row order.
            assertEquals(ResLoader.getDrawable(app, "gd_permission_icon" + (i + 1)), row.getIcon());
            shown += row.getTitle() + ": " + row.getDescription() + "\n";
        }
        assertEquals("Storage: Saves your guest account card to the gallery.\nPhone: Tells this device apart to keep your account safe.\n"
                + "Location: Suggests the servers nearest to you.\n", shown);
        assertEquals("Permissions of Security", ((TextView) view(root, "gd_permission_title")).getText().toString());
        // Pressing next closes the tips, requests the three permissions in the listed order and
        // lets Init finish.
        click(view(root, "gd_permission_next"));
        assertFalse(tips.isShowing());
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(agent().hasInited());

        // without the SDK's settings the game has to end
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("GD_GAME_CODE");
        // The one-element array lets the anonymous listener record onExit, and the assertion right
        // after the call requires onExit to have run before valvivikStart returns.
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
    public void loginWhileStartTipsShowWaitsForThem() throws Exception {
        startGame(INTERNET, READ_PHONE_STATE);
        // Login arrives while the start tips are open, so only the tips dialog is shown and no
        // login screen opens yet.
        Channel.CallFunc("Login", "");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        click(view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "gd_permission_next"));
        assertNull(shadowOf(main).getNextStartedActivity().getComponent()); // the permission request
        // The login screen opens after that, from the held Login call.
        loopUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("com.gd.platform.activity.GdSdkLoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After 700 ms no second login screen may follow.
        Thread.sleep(700);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loginAsGuestGetsRecommendedServer() throws Exception {
        startGame();
        Channel.CallFunc("Login", "");
        Activity login = next(main);
        // The clause starts agreed: this click clears it, so pressing the guest button only
        // toasts, and the next click agrees again.
        view(login, "gd_login_clause").performClick();
        click(view(login, "gd_sw"));
        assertEquals("Please agree to the terms of service first.", ShadowToast.getTextOfLatestToast());
        view(login, "gd_login_clause").performClick();
        click(view(login, "gd_sw"));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Guest sign-in", shadowOf(warning).getTitle().toString());
        // Guest login answer, then a server list whose second entry has recommend 1; the positive
        // button confirms the guest warning.
        r("{'code':1000,'userid':'u1','showname':'guest1','currentType':'2','sessionid':'s1','token':'t1','showid':'G1','randomPwd':'p1'}");
        r("{'code':1000,'data':[{'servercode':'a','servername':'A','address':'x'},{'servercode':'b','servername':'B','address':'y','recommend':1}]}");
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitDone(login);
        assertEquals("/gd/login/trial", form("path"));
        assertEquals("/gd/server/list u1", form("path", "userid"));
        // The game gets the session id s1 as userID rather than the user id u1, and gets the
        // recommended server b rather than the first in the list; b is also kept as the current
        // server.
        assertEquals(q("{'userID':'s1','token':'t1'}"), game("LoginRet"));
        assertEquals(q("{'serverid':'b','name':'B','address':'y'}"), game("ServerChooseRet"));
        assertEquals("b", GDAppInfo.getInstance().getServer(app).getServercode());
        // A guest account gets the binding reminder toast.
        assertEquals(ResLoader.getString(app, "gd_login_binding_msg_trial"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithKeptSessionAndKeptAccounts() throws Exception {
        startGame();
        signedIn();
        // With login-free on, Login reuses the kept session: the request carries s1, and the new
        // session s2 reaches the game with the kept server a.
        GDLib.getInstance().getConfigSP(app).setLoginFree(true);
        r("{'code':1000,'userid':'u1','currentType':2,'sessionid':'s2','token':'t2'}");
        Channel.CallFunc("Login", "");
        waitDone(next(main));
        assertEquals("s1", form("sessionid"));
        assertEquals(q("{'userID':'s2','token':'t2'}"), game("LoginRet"));
        assertEquals(q("{'serverid':'a','name':'A','address':'x'}"), game("ServerChooseRet"));

        // the kept accounts, newest first: an expired one is dropped, one deleted, one logs in
        GDLib.getInstance().getConfigSP(app).setLoginFree(false);
        // Saved c, then b, then a, so the list shows a, b, c newest first and then the record of
        // the earlier sign-in: four rows.
        for (String n : new String[]{"c", "b", "a"}) {
            GDUserRecordInfo r = new GDUserRecordInfo();
            r.setUserId("id" + n);
            r.setUserName(n);
            r.setUserSessionid("s" + n);
            GDAppInfo.getInstance().saveUserRecord(app, r);
        }
        UnityPlayer.messages.clear();
        Channel.CallFunc("Login", "");
        Activity login = next(main);
        click(view(login, "gd_valvivik"));
        Activity members = next(login);
        ListView list = (ListView) view(members, "gd_member_list");
        assertEquals(4, list.getAdapter().getCount());
        r("{'code':1006}");
        // Row 0 is a (session sa); code 1006 marks it expired, so it is dropped with a toast,
        // leaving three rows.
        shadowOf(list).performItemClick(0);
        loopUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("This sign-in has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals("sa", form("sessionid"));
        // Deleting the new first row, b, leaves c on top; logging in as c then finishes both the
        // members screen and the login screen under it.
        click(view(list.getAdapter().getView(0, null, list), "gd_member_item_delete"));
        assertEquals("c", ((GDUserRecordInfo) list.getAdapter().getItem(0)).getUserName());
        r("{'code':1000,'userid':'idc','currentType':2,'sessionid':'sc2','token':'tc'}");
        shadowOf(list).performItemClick(0);
        waitDone(members);
        assertTrue(login.isFinishing());
        assertEquals(q("{'userID':'sc2','token':'tc'}"), game("LoginRet"));
        assertEquals(q("{'serverid':'a','name':'A','address':'x'}"), game("ServerChooseRet"));
    }

    @Test
    public void loginWithFacebookAfterGuestRecovery() throws Exception {
        startGame();
        Channel.CallFunc("Login", "");
        Activity login = next(main);
        click(view(login, "gd_more"));
        Dialog form = ShadowDialog.getLatestDialog();
        View root = form.getWindow().getDecorView();
        // Pairs of field id and text for the guest-binding form.
        String[] fields = {"gd_trial_showid", "G1", "gd_trial_rand_pwd", "p1", "gd_trial_email", "e@x.y", "gd_trial_password", "pw"};
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) view(root, fields[i])).setText(fields[i + 1]);
        }
        r("{'code':1000}");
        click(view(root, "gd_trial_submit"));
        loopUntil(() -> !form.isShowing());
        // The binding request sends showid, email and the random password as randPwd; the typed
        // password pw is not among the fields checked.
        assertEquals("/gd/trial/binding/email G1 e@x.y p1", form("path", "showid", "email", "randPwd"));
        assertEquals("Your guest account is bound.", ShadowToast.getTextOfLatestToast());

        // The Facebook user set here is what the login request is expected to carry as thirdid.
        LoginManager.getInstance().setSignInUser("fb1", "fbt");
        r("{'code':1000,'userid':'u2','showname':'Fb','currentType':'1','sessionid':'s2','token':'t2','data':[{'type':3,'username':'e@x.y'}]}");
        r("{'code':1000,'data':[{'servercode':'a','servername':'A','address':'x'}]}");
        click(view(login, "gd_fackbook"));
        waitDone(login);
        assertEquals("fb1", form("thirdid"));
        assertEquals(q("{'userID':'s2','token':'t2'}"), game("LoginRet"));
        assertEquals(q("{'serverid':'a','name':'A','address':'x'}"), game("ServerChooseRet"));
        // a bound account gets no binding toast
        assertEquals("Your guest account is bound.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Puts ChanSDK straight into a logged-in state, with user u1 and server a, without any login
     * screen.
     */
    private void loggedIn() throws Exception {
        startGame();
        signedIn();
        agent()._LoginUser = new User();
        agent()._LoginUser.setUserId("u1");
        agent()._LoginServer = server("a", "A", "x");
    }

    @Test
    public void serverListAndServerCheck() throws Exception {
        loggedIn();
        r("{'code':1000,'data':[{'servercode':'a','servername':'A','address':'x'},{'servercode':'b','servername':'B','address':'y'}]}");
        Channel.CallFunc("ShowServerList", "");
        ListView list = (ListView) view(next(main), "gd_server_list");
        // The adapter is set only once the list answer arrives, so the test waits for it.
        loopUntil(() -> list.getAdapter() != null);
        assertEquals("/gd/server/list u1", form("path", "userid"));
        // Picking row 1 sends B to the game and makes it the current server, which the server
        // check below then uses.
        shadowOf(list).performItemClick(1);
        assertEquals(q("{'serverid':'b','name':'B','address':'y'}"), game("ServerChooseRet"));
        assertEquals("y", GDAppInfo.getInstance().getServer(app).getAddress());

        r("{'code':1000}");
        r("{'code':2001,'message':'no role'}");
        // Two checks in a row: code 1000 gives status 1, and code 2001 gives status -1.
        Channel.CallFunc("DetectServer", "");
        waitDone(next(main));
        assertEquals(q("{'status':1}"), game("DetectServerRet"));
        assertEquals("/gd/server/check b", form("path", "servercode"));
        Channel.CallFunc("DetectServer", "");
        waitDone(next(main));
        assertEquals(q("{'status':-1}"), game("DetectServerRet"));
        // the plain listener gets the server when the check passes
        r("{'code':1000}");
        // Called directly with a plain ValvivikCheckServerListener, the check returns the Server
        // object rather than a status.
        Server[] checked = {null};
        GDSDKTest.getIntance().valvivikCheckServer(main, map("userId", "u1", "serverCode", "b"), (ValvivikCheckServerListener) s -> checked[0] = s);
        waitDone(next(main));
        assertEquals("B", checked[0].getServername());
    }

    @Test
    public void serviceBindsAccountsAndLogsOut() throws Exception {
        loggedIn();
        Channel.CallFunc("Service", "");
        Activity center = next(main);
        TextView bound = (TextView) view(center, "gd_member_bound");
        assertEquals("No account bound yet.", bound.getText().toString());
        // Each row holds two field ids with their texts, the bind button, and the account type the
        // answer reports (3 for email, 4 for phone).
        String[][] steps = {{"gd_member_email", "e@x.y", "gd_member_password", "pw", "gd_member_bind_email", "3"},
                {"gd_member_phone", "0912", "gd_member_sms", "55", "gd_member_bind_phone", "4"}};
        for (String[] st : steps) {
            ((EditText) view(center, st[0])).setText(st[1]);
            ((EditText) view(center, st[2])).setText(st[3]);
            r("{'code':1000,'userid':'u1','currentType':2,'data':[{'type':" + st[5] + ",'username':'" + st[1] + "'}]}");
            click(view(center, st[4]));
            // The bound text changes only when the answer arrives, so the loop waits for the new
            // name to appear.
            loopUntil(() -> bound.getText().toString().contains(st[1]));
        }
        LoginManager.getInstance().setSignInUser("fb9", "fbt");
        r("{'code':1000,'userid':'u1','currentType':2,'data':[{'type':5,'username':'Fb Nine'}]}");
        click(view(center, "gd_member_bind_fb"));
        loopUntil(() -> bound.getText().toString().contains("Fb Nine"));
        assertEquals("Email: e@x.y\nPhone: 0912\nFacebook: Fb Nine", bound.getText().toString());
        assertEquals("e@x.y", form("username"));
        assertEquals("0912 55", form("mobile", "smscode"));
        assertEquals("fb9", form("fbid"));
        click(view(center, "gd_member_logout"));
        // Logout must send ReturnLogin exactly once and clear the kept user info.
        int returns = 0;
        for (String[] m : UnityPlayer.messages) {
            returns += m[2].contains("\"ReturnLogin\"") ? 1 : 0;
        }
        assertEquals(1, returns);
        assertNull(GDAppInfo.getInstance().getUserInfo(app));
    }

    @Test
    public void roleAndEventsReachTheAttributionService() throws Exception {
        startGame();
        Channel.CallFunc("RoleCreate", q("{'name':'Hero','level':1,'zone':'a','zoneName':'A','userid':'u1'}"));
        Channel.CallFunc("UploadRoleInfo", q("{'name':'Hero','level':12,'zone':'a','zoneName':'A','userid':'u1'}"));
        // The second UploadRoleInfo lacks userid and the second RoleCreate lacks zoneName. The
        // expected events show that neither sends one, so five calls yield three events, and the
        // stored level stays 12.
        Channel.CallFunc("UploadRoleInfo", q("{'name':'Hero','level':13,'zone':'a','zoneName':'A'}"));
        Channel.CallFunc("RoleCreate", q("{'name':'Hero','level':1,'zone':'a','userid':'u1'}"));
        Channel.CallFunc("EventNode", q("{'event':'af_tutorial_completion','content':'done'}"));
        assertEquals("create_role af_level_achieved af_tutorial_completion", events());
        String values = "";
        // Index 1 of each recorded event is its value map; joined, they read Hero, 12 and done
        // under af_key.
        for (Object[] e : AppsFlyerLib.events) {
            values += e[1];
        }
        assertEquals("{af_key=Hero}{af_key=12}{af_key=done}", values);
        assertEquals("Hero 12", GDSDK.getRole(app, "u1").get("roleName") + " " + GDSDK.getRole(app, "u1").get("level"));
    }

    @Test
    public void facebookShareTellsTheGameOnlyWhenShared() throws Exception {
        startGame();
        // The first share ends with a result and false, and the game gets ReturnFBShareSucc with
        // an empty arg; the second ends with null and true, and the game gets nothing.
        ShareDialog.setNextResult(new Sharer.Result(), false);
        Channel.CallFunc("Facebook", "");
        waitDone(next(main));
        assertEquals("", game("ReturnFBShareSucc"));
        assertEquals("http://share.example/", ShareDialog.getLastContent().getContentUrl().toString());
        UnityPlayer.messages.clear();
        ShareDialog.setNextResult(null, true);
        Channel.CallFunc("Facebook", "");
        waitDone(next(main));
        assertNull(game("ReturnFBShareSucc"));
    }

    @Test
    public void storePayIsUnpaidUnlessAPurchaseIsSet() throws Exception {
        loggedIn();
        Channel.CallFunc("Pay", q("{'orderID':'o1','itemName':'Gems'}"));  // no payment starts
        // An order without itemID, bundle and money fails at once with success 0.
        assertEquals(q("{'success':0,'msg':'支付失败'}"), game("PayRet"));
        UnityPlayer.messages.clear();
        String pay = q("{'orderID':'o1','itemName':'Gems','itemID':3,'bundle':'gems.60','money':30,'zoneID':'a','jsonData':'{}'}");
        // Without a purchase set on BillingClient, the full order still ends unpaid.
        Channel.CallFunc("Pay", pay);
        waitDone(next(main));
        assertEquals(q("{'success':0,'msg':'支付失败'}"), game("PayRet"));
        // Once a purchase for gems.60 exists, the pay succeeds. GDCoinUtil's records for app then
        // empty after a request to /gd/pay/googleplay/miss carries gems.60 and session s1.
        BillingClient.setPurchase(new Purchase("GPA.1", "gems.60", 0, "{}"));
        r("{'code':1000}");
        Channel.CallFunc("Pay", pay);
        waitDone(next(main));
        assertEquals(q("{'success':1,'msg':'支付成功'}"), game("PayRet"));
        loopUntil(() -> GDCoinUtil.get(app).isEmpty());
        assertEquals("/gd/pay/googleplay/miss gems.60 s1", form("path", "productid", "sessionid"));
    }
}
