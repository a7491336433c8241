/*
 * Drives each remaining SDK entry point from the started game activity, through the screen it
 * opens, to the listener result or saved state it ends in. Each test starts the game and signs in
 * player u1 on server a. For each call, the API reply is set with r before the step that sends the
 * request. The started screen is then run with next, and form reads back the fields that request
 * carried. Listener results pile up in one list that is compared as a single string, so the order
 * of calls fixes the expected text.
 */
package com.gd.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.GraphRequest;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.test.GDSDKTest;
import com.gd.platform.util.GDCoinUtil;
import com.gd.sdk.invite.GDFacebookAppInviteContent;
import com.gd.sdk.invite.GDFacebookInviteFrisContent;
import com.gd.sdk.invite.GDGetFBFriendsMode;
import com.solnonia.pt.gamecashflow.GameCashWebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** GDSDKTest's other launchers, each through its screen to its listener. */
public class GDSDKLaunchersTest extends GDScreensTestBase {
    /**
     * JUnit builds a new test object for each test method, so this field is read from getIntance
     * again for every test.
     */
    private final GDSDKTest sdk = GDSDKTest.getIntance();

    @Test
    public void webPayThenKeptPurchaseCheck() throws Exception {
        startGame();
        signedIn();
        List<String> got = new ArrayList<>();
        // The item list reply must be set before the pay call, because the pay screen's first
        // request consumes it; its single item i1 is what the click below picks.
        r("{'code':1000,'data':[{'itemid':'i1','itemname':'Gems','price':'30','point':60}]}");
        // The listener joins ok and point as text, so buying the 60-point item shows up as "true
        // 60".
        sdk.valvivikPay(main, (ok, point) -> got.add(ok + " " + point), map("serverCode", "a", "roleId", "r1"));
        Activity pay = next(main);
        ListView list = (ListView) view(pay, "gd_pay_list");
        // The list is filled only after the reply comes back, so the test waits for an adapter
        // before it reads the request or clicks.
        loopUntil(() -> list.getAdapter() != null);
        assertEquals("/gd/pay/items a r1", form("path", "servercode", "roleid"));
        // The order reply with gdOrderid o1 is set before the click, since clicking item 0 is what
        // sends the order request.
        r("{'code':1000,'gdOrderid':'o1'}");
        shadowOf(list).performItemClick(0);
        loopUntil(() -> ShadowDialog.getLatestDialog() instanceof GameCashWebDialog);
        assertEquals("/gd/pay/ttz/order i1", form("path", "itemid"));
        // The bundle hands back item i1, order o1 and transaction T9 as the completion data; the
        // last request is then checked for gdOrderid o1.
        Bundle done = new Bundle();
        done.putString("contentId", "i1");
        done.putString("extraInfo", "o1");
        done.putString("transNo", "T9");
        // The epoint value 60 in this reply is the point count the pay listener receives.
        r("{'code':1000,'epoint':60}");
        ((GameCashWebDialog) ShadowDialog.getLatestDialog()).getOnCompleteListener().onComplete(done);
        waitDone(pay);
        assertEquals("[true 60]", got.toString());
        assertEquals("/gd/pay/ttz/pay o1", form("path", "gdOrderid"));

        // A saved purchase under key GPA.2 with Sku gems.60 is what the check finds; it is sent as
        // productid gems.60, and the loop waits until the saved store is empty.
        GDCoinUtil.save(app, "GPA.2", q("{'PurchaseState':0,'OrderId':'GPA.2','OriginalJson':'{}','Sku':'gems.60'}"));
        r("{'code':1000}");
        sdk.valvivikCheckPurchase(main);
        next(main);
        loopUntil(() -> GDCoinUtil.get(app).isEmpty());
        assertEquals("/gd/pay/googleplay/miss gems.60", form("path", "productid"));
    }

    /**
     * Runs the screen the SDK started last and returns the URL its first content child WebView
     * loaded, with the mock server's /gd/ prefix removed so only the page and query remain.
     */
    private String csUrl() throws Exception {
        Activity cs = next(main);
        WebView web = (WebView) ((ViewGroup) cs.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl().replace(server.url("/gd/").toString(), "");
    }

    @Test
    public void serviceCenterPages() throws Exception {
        startGame();
        signedIn();
        // The map's userId and serverCode fill the query, while gamecode and language come from
        // the app info.
        sdk.valvivikCs(main, map("userId", "u7", "serverCode", "b"));
        assertEquals("cs/center?gamecode=hl&language=" + GDAppInfo.getInstance().getLanguage(app) + "&userid=u7&servercode=b", csUrl());
        // Without arguments, the signed-in u1 and the saved server a fill the query instead.
        sdk.gamddreamerCSCenter(main);
        assertTrue(csUrl().endsWith("&userid=u1&servercode=a"));
        // Both ways of opening the service page are expected to log the same event name.
        assertEquals("gd_event_15 gd_event_15", events());
    }

    @Test
    public void facebookFriendsInvitesRequestsPromotionLineAndLogout() throws Exception {
        startGame();
        signedIn();
        // Graph responses are keyed by path, so each friends or requests call reads its own canned
        // data.
        LoginManager.getInstance().setSignInUser("fb1", "t");
        GraphRequest.setResponse("/me/invitable_friends", new JSONObject(q("{'data':[{'id':'f1','name':'Ann','picture':{'data':{'url':'p1'}}}]}")));
        GraphRequest.setResponse("/me/friends", new JSONObject(q("{'data':[{'id':'f2','name':'Bo'}]}")));
        GraphRequest.setResponse("/me/apprequests", new JSONObject(q("{'data':[{'id':'r1','message':'hi','from':{'id':'f1','name':'Ann'}}]}")));
        List<String> got = new ArrayList<>();
        // Each list listener reads only the first entry: name plus picture for invitable friends,
        // and name only for game friends.
        sdk.valvivikFBGetInvitableFriList(main, l -> got.add(l.get(0).getName() + l.get(0).getPicture()));
        waitDone(next(main));
        sdk.gamedemaerFBGetFriList(main, GDGetFBFriendsMode.GAME_FRIENDS, l -> got.add(l.get(0).getName()));
        waitDone(next(main));
        // The one canned result, q1 sent to f1, serves both invite calls below, which is why both
        // record 1q1.
        GameRequestDialog.setNextResult(new GameRequestDialog.Result("q1", Arrays.asList("f1")), false);
        GDFacebookInviteFrisContent invite = new GDFacebookInviteFrisContent();
        sdk.valvivikFBInviteFriends(main, invite, res -> got.add(res.getCode() + res.getRequestId() + res.getRecipients()));
        waitDone(next(main));
        sdk.valvivikFBInviteFromView(main, invite, res -> got.add(res.getCode() + res.getRequestId()));
        waitDone(next(main));
        // A cancelled app invite (the true flag) reaches the listener as code 0 with the message
        // cancel.
        AppInviteDialog.setNextResult(null, true);
        sdk.valvivikFBAppInvite(main, new GDFacebookAppInviteContent(), (code, msg) -> got.add(code + msg));
        waitDone(next(main));
        sdk.valvivikFbGetAppRequests(main, res -> got.add(res.getCode() + res.getRequests().get(0).getFromName() + res.getRequests().get(0).getMessage()));
        waitDone(next(main));
        AppLinkData.setDeferredAppLinkData(new AppLinkData("PROMO1"));
        // This call opens no screen; idling the main looper is what delivers the deferred link
        // code PROMO1.
        sdk.valvivikFbGetPromotionDetailsCode(main, got::add);
        ShadowLooper.idleMainLooper();
        // One entry per call, in call order: Annp1 and Bo from the two friend lists, 1q1[f1] and
        // 1q1 from the invites, 0cancel, 1Annhi from app requests, and PROMO1.
        assertEquals("[Annp1, Bo, 1q1[f1], 1q1, 0cancel, 1Annhi, PROMO1]", got.toString());

        sdk.valvivikLineShare(main, "hello");
        // Sharing starts an activity whose data is the share URL with the text appended.
        assertEquals("http://line.naver.jp/R/msg/text/?hello", shadowOf(main).getNextStartedActivity().getDataString());
        sdk.valvivikLogout(main);
        // Logout removes the saved user info.
        assertNull(GDAppInfo.getInstance().getUserInfo(app));
    }
}
