/*
 * Starts the SDK's screens and sends their results back to the listener of whoever started them.
 * Each launcher that takes a listener first stores it in a field of the shared instance, then
 * starts an activity. Most launchers put their arguments under the extra key "PROXY_INTENT_DATA",
 * either as a serializable map or as a JSON string built by GDUtil. handlerResult takes an integer
 * type and a JSON string, parses the string and passes it to the listener stored for that type.
 * Each kind of result has one listener slot, so the launcher must run before its result arrives,
 * and a later launch of the same kind replaces the earlier listener.
 */
package com.gd.platform.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.gd.platform.activity.GdCheckPurchaseActivity;
import com.gd.platform.activity.GdCheckUserServerActivity;
import com.gd.platform.activity.GdCsCenterActivity;
import com.gd.platform.activity.GdFacebookAppInviteActivity;
import com.gd.platform.activity.GdFacebookGetAppRequestsActivity;
import com.gd.platform.activity.GdFacebookGetInvitableFriActivity;
import com.gd.platform.activity.GdFacebookInviteFriendsActivity;
import com.gd.platform.activity.GdFacebookShareActivity;
import com.gd.platform.activity.GdMemberCenterActivity;
import com.gd.platform.activity.GdPayActivity;
import com.gd.platform.activity.GdSdkLoginActivity;
import com.gd.platform.activity.GdServerActivity;
import com.gd.platform.activity.GdSingleGooglePlayActivity;
import com.gd.platform.app.GDApp;
import com.gd.platform.util.GDUtil;
import com.gd.sdk.dto.GDFBFriend;
import com.gd.sdk.dto.GDLoginInfo;
import com.gd.sdk.dto.Server;
import com.gd.sdk.invite.GDFaceBookGetAppRequestsResult;
import com.gd.sdk.invite.GDFaceBookInviteFrisResult;
import com.gd.sdk.invite.GDFacebookAppInviteContent;
import com.gd.sdk.invite.GDFacebookInviteFrisContent;
import com.gd.sdk.invite.GDGetFBFriendsMode;
import com.gd.sdk.listener.FacebookAppInviteListener;
import com.gd.sdk.listener.FacebookGetAppRequestsFromBeanListener;
import com.gd.sdk.listener.FacebookGetPromotionDetailsCodeListener;
import com.gd.sdk.listener.ValvivikCheckServerControlByGameListener;
import com.gd.sdk.listener.ValvivikCheckServerListener;
import com.gd.sdk.listener.ValvivikFacebookGetInvitableFriListener;
import com.gd.sdk.listener.ValvivikFacebookInviteFriendsListener;
import com.gd.sdk.listener.ValvivikFacebookShareListener;
import com.gd.sdk.listener.ValvivikLoginListener;
import com.gd.sdk.listener.ValvivikMemberListener;
import com.gd.sdk.listener.ValvivikPayListener;
import com.gd.sdk.listener.ValvivikServerListListener;
import com.gd.sdk.share.GDShareFacebookContent;

import java.util.HashMap;
import java.util.List;

/**
 * Every listener field starts as null and changes only through its setter. Each launcher that
 * takes a listener calls that setter before it starts its activity.
 */
public class GDSDKTest {

    /**
     * Log tag, used only for the promotion code message.
     */
    private static final String TAG = "GDSDKTest";
    private ValvivikLoginListener valvivikLoginListener;
    private ValvivikCheckServerListener checkUserServerListener;
    private ValvivikServerListListener serverListListener;
    private ValvivikFacebookShareListener facebookShareListener;
    private ValvivikPayListener valvivikPayListener;
    private ValvivikMemberListener valvivikMemberListener;
    private ValvivikFacebookGetInvitableFriListener mFacebookGetInvitableFriListener;
    private ValvivikFacebookInviteFriendsListener mFacebookInviteFriendsListener;
    private ValvivikCheckServerControlByGameListener checkServerControByGameListener;
    private FacebookAppInviteListener mFacebookAppInviteListener;
    private FacebookGetPromotionDetailsCodeListener mFacebookGetPromotionDetailsCodeListener;
    private FacebookGetAppRequestsFromBeanListener mFacebookGetAppRequestsFromBeanListener;

    /**
     * The default constructor is public, and handlerResult reads listeners through getIntance().
     * So launchers should be called on the instance returned there, or their listeners land on an
     * object that handlerResult never reads. valvivikLogin and valvivikGameCenter are the
     * exceptions, because they write through getIntance() themselves.
     */
    private static GDSDKTest intance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GDSDKTest getIntance() {

        if (intance == null)
            intance = new GDSDKTest();

        return intance;
    }

    /**
     * Gamedreamer綁定帳號(登入)
     */
    public void valvivikLogin(Context context, ValvivikLoginListener listener) {
        // Storing the listener on the shared instance lets the type 1 branch of handlerResult find
        // it.
        GDSDKTest.getIntance().setValvivikLoginListener(listener);
        Intent gdSdk = new Intent(context, GdSdkLoginActivity.class);
        context.startActivity(gdSdk);
    }

    public void valvivikGameCenter(Context context, HashMap<String, String> map, ValvivikMemberListener listener) {
        GDSDKTest.getIntance().setValvivikMemberListener(listener);
        Intent gdMember = new Intent(context, GdMemberCenterActivity.class);
        Bundle b = new Bundle();
        // PROXY_INTENT_DATA is the extra key that every map-based launcher here uses to pass the
        // caller's arguments to its activity.
        b.putSerializable("PROXY_INTENT_DATA", map);
        gdMember.putExtras(b);
        context.startActivity(gdMember);
    }

    /**
     * 搜尋遊戲伺服器
     */
    public void valvivikServer(Context context, HashMap<String, String> map, ValvivikServerListListener listener) {
        // The matching result comes back as type 2 and is parsed into a single Server.
        setServerListListener(listener);
        Intent gdServer = new Intent(context, GdServerActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("PROXY_INTENT_DATA", map);
        gdServer.putExtras(b);
        context.startActivity(gdServer);
    }

    /**
     * 判斷用戶該伺服器是否存在角色
     */
    public void valvivikCheckServer(Activity context, HashMap<String, String> map, ValvivikCheckServerListener listener) {
        // Registers the plain listener. The type 8 branch uses it when the payload has no
        // "isControByGame" key.
        setCheckUserServerListener(listener);
        Intent gdCheckServer = new Intent(context, GdCheckUserServerActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("PROXY_INTENT_DATA", map);
        gdCheckServer.putExtras(b);
        context.startActivity(gdCheckServer);
    }

    /**
     * 判断用户该服务器是否存在角色(由遊戲方自行处理结果时用到)
     * @param context
     * @param map
     * @param listener
     */
    public void valvivikCheckServer(Activity context, HashMap<String, String> map, ValvivikCheckServerControlByGameListener listener) {
        // Java chooses between this overload and the one above by the static type of the listener
        // argument. This one fills the game-controlled listener slot instead of the plain one.
        setCheckServerControByGameListener(listener);
        Intent gdCheckServer = new Intent(context, GdCheckUserServerActivity.class);
        //标记为由遊戲方控制处理
        map.put("isControlByGame", "true");
        // The flag put just above stays in the caller's own map. Reusing that map for the other
        // overload would therefore still send isControlByGame set to true. A null map throws
        // NullPointerException at that put, before any activity starts.
        Bundle b = new Bundle();
        b.putSerializable("PROXY_INTENT_DATA", map);
        gdCheckServer.putExtras(b);
        context.startActivity(gdCheckServer);
    }


    /**
     * 開啟客服中心功能
     * @param context
     * @param map
     */
    public void valvivikCs(Activity context, HashMap<String, String> map) {
        // Sends the caller's map but registers no listener, and handlerResult has no branch for
        // this screen.
        Intent gdCsCenter = new Intent(context, GdCsCenterActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("PROXY_INTENT_DATA", map);
        gdCsCenter.putExtras(b);
        context.startActivity(gdCsCenter);
    }

    /**
     * 開啟客服中心功能
     * @param activity
     */
    public void gamddreamerCSCenter(Context activity){
        // Unlike valvivikCs, no "PROXY_INTENT_DATA" extra is sent.
        Intent gdCsCenter = new Intent(activity, GdCsCenterActivity.class);
        activity.startActivity(gdCsCenter);
    }


    /**
     * Facebook 分享
     * @param context
     * @param content
     */
    public void valvivikFacebookShare(Context context, GDShareFacebookContent content, ValvivikFacebookShareListener listener) {
        setFacebookShareListener(listener);
        Intent gdCheckServer = new Intent(context, GdFacebookShareActivity.class);
        // The content is turned into a JSON string by GDUtil.toExtraJson and passed with putExtra,
        // not as a map. Its type 9 result comes back as a plain integer string.
        gdCheckServer.putExtra("PROXY_INTENT_DATA", GDUtil.toExtraJson(content));
        context.startActivity(gdCheckServer);
    }

    /**
     * 購買商品
     */
    public void valvivikPay(Context context, ValvivikPayListener listener, HashMap<String, String> map){
        // The pay screen reports as type 3, with a state flag and a point count.
        setValvivikPayListener(listener);
        Intent gdPay = new Intent(context, GdPayActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("PROXY_INTENT_DATA", map);
        gdPay.putExtras(b);
        context.startActivity(gdPay);
    }

    /**
     * 購買商品
     */
    public void valvivikSinglePay(Context context, ValvivikPayListener listener, HashMap<String, String> map){
        // This shares the pay listener with valvivikPay, so only the most recent of the two
        // receives type 3 results.
        setValvivikPayListener(listener);
        Intent gdPay = new Intent(context, GdSingleGooglePlayActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("PROXY_INTENT_DATA", map);
        gdPay.putExtras(b);
        context.startActivity(gdPay);
    }

    public void valvivikCheckPurchase(Context context){
        // Starts the purchase check with no extra and no listener, so nothing in handlerResult is
        // tied to it.
        Intent checkPurchase = new Intent(context, GdCheckPurchaseActivity.class);
        context.startActivity(checkPurchase);
    }




    /**
     * Valvivik 获取可邀请好友列表
     * @param context
     */
    @Deprecated
    public void valvivikFBGetInvitableFriList(Context context, ValvivikFacebookGetInvitableFriListener listener){
        // Starts the same activity as gamedemaerFBGetFriList, but without a mode extra. Both fill
        // the listener slot that the type 13 branch reads.
        setFacebookGetInvitableFriListener(listener);
        Intent intent = new Intent(context, GdFacebookGetInvitableFriActivity.class);
        context.startActivity(intent);
    }

    /**
     * FaceBook 好友邀请
     * @param context
     * @param content
     */
    public void valvivikFBInviteFriends(Context context, GDFacebookInviteFrisContent content, ValvivikFacebookInviteFriendsListener listener){
        // The result comes back as type 14, parsed into GDFaceBookInviteFrisResult.
        setFacebookInviteFriendsListener(listener);
        Intent intent = new Intent(context, GdFacebookInviteFriendsActivity.class);
        Bundle b = new Bundle();
        //普通邀请
        b.putSerializable("PROXY_INTENT_DATA", GDUtil.toExtraJson(content));
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * FaceBook 好友邀请
     * @param context
     * @param content
     */
    public void valvivikFBInviteFromView(Context context, GDFacebookInviteFrisContent content, ValvivikFacebookInviteFriendsListener listener){
        // Uses the same activity, extra and listener as valvivikFBInviteFriends, so the two
        // calls behave identically.
        setFacebookInviteFriendsListener(listener);
        Intent intent = new Intent(context, GdFacebookInviteFriendsActivity.class);
        Bundle b = new Bundle();
        //普通邀请
        b.putSerializable("PROXY_INTENT_DATA", GDUtil.toExtraJson(content));
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * 获取 FaceBook 好友列表
     * @param context
     * @param mode
     */
    public void gamedemaerFBGetFriList(Context context, GDGetFBFriendsMode mode, ValvivikFacebookGetInvitableFriListener listener) {
        setFacebookGetInvitableFriListener(listener);
        Intent intent = new Intent(context, GdFacebookGetInvitableFriActivity.class);
        Bundle b = new Bundle();
        // The mode enum is turned into JSON by GDUtil.toExtraJsonWithEnumToString, and that string
        // is stored as the Serializable extra.
        b.putSerializable("PROXY_INTENT_DATA", GDUtil.toExtraJsonWithEnumToString(mode));
        intent.putExtras(b);
        context.startActivity(intent);
    }


    /**
     * FaceBook AppInvite 邀请好友功能
     * @param context
     * @param content
     */
    public void valvivikFBAppInvite(Context context, GDFacebookAppInviteContent content, FacebookAppInviteListener listener) {
        // The result comes back as type 15, with an integer code and a message.
        setFacebookAppInviteListener(listener);
        Intent intent = new Intent(context, GdFacebookAppInviteActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("PROXY_INTENT_DATA", GDUtil.toExtraJson(content));
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * 获取从 FaceBook推广折扣 的邀请码
     * @param context
     */
    public void valvivikFbGetPromotionDetailsCode(Context context, final FacebookGetPromotionDetailsCodeListener listener) {
        // This launcher gets its result without going through handlerResult. The Facebook SDK's
        // deferred app link fetch calls the handler below directly.
        setFacebookGetPromotionDetailsCodeListener(listener);
        // Initializes the Facebook SDK only when it is not yet set up, so repeated calls skip the
        // setup.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        AppLinkData.fetchDeferredAppLinkData(context,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        // The listener fires only when both the link data and its promotion code
                        // are non-null. In any other case it is never called, and the caller gets
                        // no result at all.
                        if (appLinkData != null) {
                            String promocodeSaver = appLinkData.getPromotionCode();
                            if (promocodeSaver != null) {
                                Log.i(TAG, "onDeferredAppLinkDataFetched: " + promocodeSaver);
                                // The listener is read from the field when the callback runs, not
                                // when the fetch starts. If this method is called again before the
                                // fetch finishes, the pending code goes to the newer listener.
                                GDSDKTest.this.getFacebookGetPromotionDetailsCodeListener().onResult(promocodeSaver);
                            }
                        }
                    }
                });
    }

    /**
     * FaceBook Request 功能
     * 获取 FaceBook 应用请求（APP request）的信息
     */
    public void valvivikFbGetAppRequests(Context context, FacebookGetAppRequestsFromBeanListener listener) {
        // The result comes back as type 16, parsed into GDFaceBookGetAppRequestsResult.
        setFacebookGetAppRequestsFromBeanListener(listener);
        Intent intent = new Intent(context, GdFacebookGetAppRequestsActivity.class);
        context.startActivity(intent);
    }



    /**
     * LINE 分享
     */
    public void valvivikLineShare(Context context, String line) {
        // The text is added to the URL's query string, and the URL is opened with ACTION_VIEW, so
        // whichever app handles it receives the message. Nothing is reported back. If no app
        // handles the intent, startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse("http://line.naver.jp/R/msg/text/?" + line);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        context.startActivity(intent);
    }

    /**
     * 登出 valvivik sdk
     */
    public void valvivikLogout(Context context){
        // Logout is passed on to GDApp, and none of the stored listeners are cleared here.
        GDApp.logoutSdk(context);
    }

    /**
     * Chooses a branch by type code: 1 login, 8 server check, 2 server list, 9 share, 3 pay, 13
     * friend list, 14 invite, 15 app invite, 16 app requests. Any other code is ignored. Each
     * branch parses data with fastjson and calls the listener last stored by the matching
     * launcher. If that launcher never ran, the getter returns null and the call throws
     * NullPointerException.
     */
    public void handlerResult(int type, String data) {
        if (type == 1) {
            // getUser and getServer of the parsed GDLoginInfo become the two arguments of onLogin.
            GDLoginInfo info = JSON.parseObject(data,GDLoginInfo.class);
            GDSDKTest.getIntance().getValvivikLoginListener().onLogin(info.getUser(),info.getServer());
        }else if (type == 8) {
            // The presence of the "isControByGame" key alone sends the result to the
            // game-controlled listener. Without that key, the plain ValvivikCheckServerListener
            // receives the whole payload parsed as a Server.
            if (JSON.parseObject(data).containsKey("isControByGame")) { //按遊戲方控制处理的返回判断伺服器是否有角色
                JSON.parseObject(data).getBoolean("isControByGame").booleanValue();
                // fastjson's getBoolean returns a Boolean. A payload without "isSuccess" would
                // unbox null here and throw NullPointerException.
                boolean isSuccess = JSON.parseObject(data).getBoolean("isSuccess");
                // The nested "server" value is read as a string and then parsed a second time into
                // a Server.
                Server server = JSON.parseObject(JSON.parseObject(data).getString("server"), Server.class);
                if (isSuccess) {
                    GDSDKTest.getIntance().getCheckServerControByGameListener().onCheckServerSuccess(server);
                } else {
                    // "failMsg" is read only on the failure path, so a successful payload does not
                    // need it.
                    String failMsg = JSON.parseObject(data).getString("failMsg");
                    GDSDKTest.getIntance().getCheckServerControByGameListener().onCheckServerFail(failMsg);
                }
            } else {
                // In this path the whole payload, not a nested field, is parsed as a Server.
                GDSDKTest.getIntance().getCheckUserServerListener().onCheckServer(JSON.parseObject(data,Server.class));
            }

        }else if (type == 2) {
            Server server = JSON.parseObject(data,Server.class);
            GDSDKTest.getIntance().getServerListListener().onServerList(server);

        }else if (type == 9) {
            // data must be a decimal integer string such as "1", which gives onFacebookShare(1).
            // Any other text makes Integer.parseInt throw NumberFormatException.
            GDSDKTest.getIntance().getFacebookShareListener().onFacebookShare(Integer.parseInt(data));

        }else if (type == 3) {
            // For example, {"state":true,"point":100} gives onPayResult(true, 100). getIntValue
            // returns 0 when "point" is absent, so {"state":false} gives onPayResult(false, 0). A
            // missing "state" unboxes null and throws.
            boolean res = JSON.parseObject(data).getBoolean("state");
            int point = JSON.parseObject(data).getIntValue("point");
            GDSDKTest.getIntance().getValvivikPayListener().onPayResult(res, point);

        }else if (type == 13) {
            // data must be a JSON array, and each element becomes a GDFBFriend. For example, "[]"
            // delivers an empty list.
            List<GDFBFriend> friList = JSON.parseArray(data, GDFBFriend.class);
            GDSDKTest.getIntance().getFacebookGetInvitableFriListener().onResult(friList);

        }else if (type == 14) {
            // The whole payload is bound to GDFaceBookInviteFrisResult by field name.
            GDFaceBookInviteFrisResult result = JSON.parseObject(data, GDFaceBookInviteFrisResult.class);
            GDSDKTest.getIntance().getFacebookInviteFriendsListener().onFaceBookInviteFriendResult(result);

        }else if (type == 15) {
            // For example, {"code":0,"msg":"ok"} gives onResult(0, "ok"). getInteger returns an
            // Integer, so a missing "code" unboxes null and throws NullPointerException, while a
            // missing "msg" only passes null.
            String msg = JSON.parseObject(data).getString("msg");
            int code = JSON.parseObject(data).getInteger("code");
            GDSDKTest.getIntance().getFacebookAppInviteListener().onResult(code, msg);

        }else if (type == 16) {
            // The whole payload is bound to GDFaceBookGetAppRequestsResult and passed on
            // unchanged.
            GDFaceBookGetAppRequestsResult result = JSON.parseObject(data, GDFaceBookGetAppRequestsResult.class);
            GDSDKTest.getIntance().getFacebookGetAppRequestsFromBeanListener().onResult(result);
        }

    }

    /**
     * The getters and setters below only read and write the fields. handlerResult reads through
     * the getters and the launchers write through the setters, and neither side checks for null.
     */
    public ValvivikLoginListener getValvivikLoginListener() {
        return valvivikLoginListener;
    }

    public void setValvivikLoginListener(ValvivikLoginListener valvivikLoginListener) {
        this.valvivikLoginListener = valvivikLoginListener;
    }

    public ValvivikCheckServerListener getCheckUserServerListener() {
        return checkUserServerListener;
    }

    public void setCheckUserServerListener(ValvivikCheckServerListener checkUserServerListener) {
        this.checkUserServerListener = checkUserServerListener;
    }

    public ValvivikServerListListener getServerListListener() {
        return serverListListener;
    }

    public void setServerListListener(ValvivikServerListListener serverListListener) {
        this.serverListListener = serverListListener;
    }

    public ValvivikFacebookShareListener getFacebookShareListener() {
        return facebookShareListener;
    }

    public void setFacebookShareListener(ValvivikFacebookShareListener facebookShareListener) {
        this.facebookShareListener = facebookShareListener;
    }

    public ValvivikPayListener getValvivikPayListener() {
        return valvivikPayListener;
    }

    public void setValvivikPayListener(ValvivikPayListener valvivikPayListener) {
        this.valvivikPayListener = valvivikPayListener;
    }

    public ValvivikMemberListener getValvivikMemberListener() {
        return valvivikMemberListener;
    }

    public void setValvivikMemberListener(ValvivikMemberListener valvivikMemberListener) {
        this.valvivikMemberListener = valvivikMemberListener;
    }

    public ValvivikFacebookGetInvitableFriListener getFacebookGetInvitableFriListener() {
        return mFacebookGetInvitableFriListener;
    }

    public void setFacebookGetInvitableFriListener(ValvivikFacebookGetInvitableFriListener listener) {
        this.mFacebookGetInvitableFriListener = listener;
    }

    public ValvivikFacebookInviteFriendsListener getFacebookInviteFriendsListener() {
        return mFacebookInviteFriendsListener;
    }

    public void setFacebookInviteFriendsListener(ValvivikFacebookInviteFriendsListener listener) {
        this.mFacebookInviteFriendsListener = listener;
    }

    public ValvivikCheckServerControlByGameListener getCheckServerControByGameListener() {
        return checkServerControByGameListener;
    }

    public void setCheckServerControByGameListener(ValvivikCheckServerControlByGameListener checkServerControByGameListener) {
        this.checkServerControByGameListener = checkServerControByGameListener;
    }

    public FacebookAppInviteListener getFacebookAppInviteListener() {
        return mFacebookAppInviteListener;
    }

    public void setFacebookAppInviteListener(FacebookAppInviteListener listener) {
        this.mFacebookAppInviteListener = listener;
    }

    public FacebookGetPromotionDetailsCodeListener getFacebookGetPromotionDetailsCodeListener() {
        return mFacebookGetPromotionDetailsCodeListener;
    }

    public void setFacebookGetPromotionDetailsCodeListener(FacebookGetPromotionDetailsCodeListener listener) {
        this.mFacebookGetPromotionDetailsCodeListener = listener;
    }

    public FacebookGetAppRequestsFromBeanListener getFacebookGetAppRequestsFromBeanListener() {
        return mFacebookGetAppRequestsFromBeanListener;
    }

    public void setFacebookGetAppRequestsFromBeanListener(FacebookGetAppRequestsFromBeanListener listener) {
        this.mFacebookGetAppRequestsFromBeanListener = listener;
    }
}
