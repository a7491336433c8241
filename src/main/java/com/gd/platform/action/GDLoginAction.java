/*
 * Logs a user in as a guest or through a third party, and saves locally the session and linked
 * accounts the server returns. loginTrial and loginThird build MD5-signed form bodies and send
 * them as requests 101 and 102. loginFacebook first gets a Facebook id and passes it to loginThird
 * with site code "fb", so setActivity must be called before loginFacebook or onActivityResult.
 * jsonRequestHandle saves the user info, login record and binding record, and puts the code and an
 * SDK User into the map from getMap. showWarningDialog, showBindingToast and showBindingedDialog
 * read the saved binding record to decide whether to prompt the user to link a phone or email.
 */
package com.gd.platform.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.gd.core.GDPostBean;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.constant.GDEventType;
import com.gd.platform.dto.GDBindingUserAccountInfo;
import com.gd.platform.dto.GDBindingUserRecord;
import com.gd.platform.dto.GDThirdLogin;
import com.gd.platform.dto.GDTourLogin;
import com.gd.platform.dto.GDUserRecordInfo;
import com.gd.platform.listener.GDLoginActionListener;
import com.gd.platform.login.GDFacebookLogin;
import com.gd.platform.util.GDBitmap;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDTimeUtil;
import com.gd.platform.util.GDUtil;
import com.gd.platform.util.MD5;
import com.gd.sdk.GDLib;
import com.gd.sdk.dto.GDInfoUser;
import com.gd.sdk.dto.User;
import com.gd.utils.ResLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GDLoginAction extends GDAction {

    private GDLoginActionListener mGDLoginActionListener;
    private GDFacebookLogin mGDFacebookLogin;

    public GDLoginAction(Context context) {
        super(context);
    }

    public void setActivity(Activity activity) {
        mGDFacebookLogin = new GDFacebookLogin(activity);
    }

    /**
     * Returns false once the warning flag is set, or when the stored user has a phone or email
     * bound. Returns true when there is no stored user, without setting the flag. Otherwise it
     * sets the flag and returns true, so the warning shows only once per user state.
     */
    public boolean showWarningDialog() {
        if (GDLib.getInstance().getConfigSP(context).getIsShowTrialWarnning()) {
            return false;
        }

        GDInfoUser infoUser = GDAppInfo.getInstance().getUserInfo(context);
        if (infoUser == null) {
            return true;
        } else {
            GDBindingUserRecord bindingUserRecord = GDAppInfo.getInstance().getUserBindingAccount(context, infoUser.getUserid());
            if (bindingUserRecord != null) {
                String userPhone = bindingUserRecord.getUserPhoneName();
                String userEmail = bindingUserRecord.getUserEmailName();
                if (userPhone != null || userEmail != null) {
                    return false;
                }
            }
            GDLib.getInstance().getConfigSP(context).setIsShowTrialWarnning(true);
            return true;
        }
    }

    public void loginTrial() {
        HashMap<String, String> map = new HashMap<String, String>();
        String machineid = GDAppInfo.getInstance().getMachineID(context);
        String gamecode = GDAppInfo.getInstance().getGameCode(context);
        String timestamp = GDTimeUtil.getTimestamp();
        //计算签名
        String bef = machineid + gamecode + "gdandroid" + timestamp + "SIGNATURE_SALT_PLACEHOLDER";
        String signature = MD5.getMD5(bef);
        map.put("machineid", machineid);
        map.put("gamecode", gamecode);
        map.put("sitecode", "gd");
        map.put("comefrom", "android");
        map.put("timestamp", timestamp);
        map.put("language", GDAppInfo.getInstance().getLanguage(context));
        map.put("platform", GDAppInfo.getInstance().getPlatform(context));
        map.put("cpu", Build.CPU_ABI);
        // Emulator data is merged before the signature is added, so a "signature" key in that data
        // would be overwritten by the real one.
        map.putAll(GDUtil.getAndroidEmulatorData(context));
        map.put("signature", signature);
        // Id 101 selects the guest branch of jsonRequestHandle, and the response is parsed into
        // GDTourLogin.
        GDPostBean bean = new GDPostBean(GDConfig.GD_LOGIN_TRIAL, 101, map, GDTourLogin.class);
        this.jsonRequest(bean);
    }

    public void loginThird(String thirdId, String sitecode) {
        HashMap<String, String> map = new HashMap<String, String>();
        String machineid = GDAppInfo.getInstance().getMachineID(context);
        String gamecode = GDAppInfo.getInstance().getGameCode(context);
        String timestamp = GDTimeUtil.getTimestamp();
        //计算签名
        String bef = thirdId + gamecode + sitecode + "android" + machineid + timestamp + "SIGNATURE_SALT_PLACEHOLDER";
        String signature = MD5.getMD5(bef);
        map.put("thirdid", thirdId);
        map.put("machineid", machineid);
        map.put("gamecode", gamecode);
        map.put("sitecode", sitecode);
        map.put("comefrom", "android");
        map.put("timestamp", timestamp);
        map.put("language", GDAppInfo.getInstance().getLanguage(context));
        map.put("platform", GDAppInfo.getInstance().getPlatform(context));
        map.put("signature", signature);
        // Type 1 tells both callbacks to log out of Facebook when this login fails.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("type", 1);
        GDPostBean bean = new GDPostBean(GDConfig.GD_LOGIN_THIRD, 102, map, GDThirdLogin.class);
        bean.setData(data);
        this.jsonRequest(bean);
    }

    /**
     * mGDFacebookLogin exists only after setActivity; the Facebook id is then sent on as a
     * third-party login with site code "fb".
     */
    public void loginFacebook() {
        mGDFacebookLogin.loginFacebbok(new GDFacebookLogin.LoginFacebookLitener() {
            @Override
            public void onFacebook(String thirdId) {
                loginThird(thirdId, "fb");
            }
        });
    }

    @Override
    public void jsonRequestHandle(JSONObject response, int id, int code, GDPostBean bean) {
        // The code is always put into the map, while "user" is added only on success.
        Map<String, Object> map = getMap();
        map.put("code", code);
        if (id == 101) {
            GDTourLogin gdTourLogin = (GDTourLogin) bean.getObj();
            // Only a success code saves anything; a failed guest login leaves the stored user
            // unchanged.
            if (code == default_code) {
                List<GDBindingUserAccountInfo> userDatas = gdTourLogin.getData();
                // currentType must be numeric; a non-numeric value throws NumberFormatException
                // before any user data is saved.
                checkBinding(Integer.parseInt(gdTourLogin.getCurrentType()), gdTourLogin.getUserid(), userDatas);

                GDInfoUser user = new GDInfoUser();
                user.setUserid(gdTourLogin.getUserid());
                user.setShowname(gdTourLogin.getShowname());
                user.setLoginType(Integer.parseInt(gdTourLogin.getCurrentType()));
                user.setSessionid(gdTourLogin.getSessionid());
                user.setToken(gdTourLogin.getToken());
                GDAppInfo.getInstance().saveUserInfo(context, user);


                GDUserRecordInfo userRecord = new GDUserRecordInfo();
                userRecord.setUserId(gdTourLogin.getUserid());
                userRecord.setUserName(gdTourLogin.getShowname());
                userRecord.setUserLoginType(Integer.parseInt(gdTourLogin.getCurrentType()));
                userRecord.setUserSessionid(gdTourLogin.getSessionid());
                GDAppInfo.getInstance().saveUserRecord(context, userRecord);

                // Stores the guest show id and random password together with the game name,
                // through GDBitmap.
                GDBitmap.saveTrialUIDBitmap(context, gdTourLogin.getShowid(), gdTourLogin.getRandomPwd(), GDAppInfo.getInstance().getPluginParams(context).getGameName());
                User sdkUser = new User();
                sdkUser.setUserId(gdTourLogin.getUserid());
                sdkUser.setSessionId(gdTourLogin.getSessionid());
                sdkUser.setToken(gdTourLogin.getToken());
                sdkUser.setLoginType(Integer.parseInt(gdTourLogin.getCurrentType()));
                map.put("user", sdkUser);

                //log事件
                handlerLogEvent(GDEventType.GD_EVENT_TYPE_GUEST_LOGIN, null);
            }
        } else if (id == 102) {
            GDThirdLogin gdThirdLogin = (GDThirdLogin) bean.getObj();
            HashMap<String, String> body = bean.getBodyMap();
            if (code == default_code) {
                List<GDBindingUserAccountInfo> userDatas = gdThirdLogin.getData();
                checkBinding(Integer.parseInt(gdThirdLogin.getCurrentType()), gdThirdLogin.getUserid(), userDatas);
                // The third-party id is read back from the request body, not from the response,
                // and is stored as the Facebook id for any site code.
                String fbUserID = body.get("thirdid");
                GDInfoUser user = new GDInfoUser();
                user.setUserid(gdThirdLogin.getUserid());
                user.setShowname(gdThirdLogin.getShowname());
                user.setLoginType(Integer.parseInt(gdThirdLogin.getCurrentType()));
                user.setSessionid(gdThirdLogin.getSessionid());
                user.setToken(gdThirdLogin.getToken());
                GDAppInfo.getInstance().saveUserInfo(context, user);

                GDUserRecordInfo userRecord = new GDUserRecordInfo();
                userRecord.setUserId(gdThirdLogin.getUserid());
                userRecord.setUserName(gdThirdLogin.getShowname());
                userRecord.setUserLoginType(Integer.parseInt(gdThirdLogin.getCurrentType()));
                userRecord.setUserSessionid(gdThirdLogin.getSessionid());
                userRecord.setFbUserID(fbUserID);
                GDAppInfo.getInstance().saveUserRecord(context, userRecord);

                User sdkUser = new User();
                sdkUser.setUserId(gdThirdLogin.getUserid());
                sdkUser.setSessionId(gdThirdLogin.getSessionid());
                sdkUser.setToken(gdThirdLogin.getToken());
                sdkUser.setLoginType(Integer.parseInt(gdThirdLogin.getCurrentType()));
                sdkUser.setFbUserID(fbUserID);
                map.put("user", sdkUser);

                // Only site code "fb" logs the Facebook login event.
                if (bean.getBodyMap().get("sitecode").equalsIgnoreCase("fb")) {
                    //log事件
                    handlerLogEvent(GDEventType.GD_EVENT_TYPE_FB_LOGIN, null);
                }
            } else {
                // Every request from loginThird carries type 1, so any non-success code logs the
                // user out of Facebook.
                int type = (int) bean.getData().get("type");
                if (type == 1) {
                    //gd 登录失败
                    this.handlerFBError();
                }
            }
        }
    }

    @Override
    public void requestFailed(VolleyError error, int id, GDPostBean bean) {
        // A network failure on a third-party login is handled like a rejected one; failures of the
        // guest login do nothing here.
        if (id == 102) {
            int type = (int) bean.getData().get("type");
            if (type == 1) {
                //gd 登录失败
                this.handlerFBError();
            }
        }
    }

    /**
     * Type 4 is phone, 3 is email and 5 is Facebook; other types are skipped, and a repeated type
     * keeps its last entry. A null or empty list saves nothing, so any existing record stays as it
     * is.
     */
    private void checkBinding(int loginType, String userId, List<GDBindingUserAccountInfo> userData) {
        if (userData != null && userData.size() > 0) {
            GDBindingUserRecord userRecord = new GDBindingUserRecord();
            userRecord.setUserId(userId);
            for (GDBindingUserAccountInfo userBindingAccountInfo : userData) {
                int type = userBindingAccountInfo.getType();
                if (type == 4) {
                    userRecord.setUserTypePhone(type);
                    userRecord.setUserPhoneName(userBindingAccountInfo.getUsername());
                } else if (type == 3) {
                    userRecord.setUserTypeEmail(type);
                    userRecord.setUserEmailName(userBindingAccountInfo.getUsername());
                } else if (type == 5) {
                    userRecord.setUserTypeFacebook(type);
                    userRecord.setUserFacebookName(userBindingAccountInfo.getUsername());
                }
            }
            GDAppInfo.getInstance().saveUserBindingAccount(context, loginType, userRecord);
        }
    }

    public void setEventListener(GDLoginActionListener listener) {
        mGDLoginActionListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mGDFacebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    public void handlerFBError() {
        // logOut is called only when the Facebook SDK has been initialized.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Nothing is shown when a phone or email is already bound, or for login types 3 and 4. Types
     * 2, 1 and 5 pick the trial, Facebook or Google text, and the toast needs a listener set by
     * setEventListener.
     */
    public void showBindingToast(User user) {
        GDBindingUserRecord userRecord = GDAppInfo.getInstance().getUserBindingAccount(context, user.getUserId());
        if (userRecord != null) {
            String userPhone = userRecord.getUserPhoneName();
            String userEmail = userRecord.getUserEmailName();
            if (userPhone != null || userEmail != null) {
                return;
            }
        }
        int type = user.getLoginType();
        if (type != 3 && type != 4) {
            String bindingText = null;
            if (type == 2) {
                bindingText = "gd_login_binding_msg_trial";
            } else if (type == 1) {
                bindingText = "gd_login_binding_msg_facebook";
            } else if (type == 5) {
                bindingText = "gd_login_binding_msg_google";
            }
            if (mGDLoginActionListener != null) {
                mGDLoginActionListener.showLoginBindingToast(ResLoader.getString(context, bindingText));
            }
        }
    }

    /**
     * Returns phone first, then email, each as a type/value map. Returns null when there is no
     * binding record or neither is bound, and never returns an empty list.
     */
    public List<Map<String, String>> showBindingedDialog(Context context){
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        GDInfoUser infoUser = GDAppInfo.getInstance().getUserInfo(context);
        GDBindingUserRecord bindingUserRecord =  GDAppInfo.getInstance().getUserBindingAccount(context, infoUser.getUserid());
        if(bindingUserRecord==null){
            return null;
        }
        String userPhone=bindingUserRecord.getUserPhoneName();
        String userEmail =bindingUserRecord.getUserEmailName();
        if(userPhone!=null){
            Map<String,String> map = new HashMap<String,String>();
            map.put("type","phone");
            map.put("value",bindingUserRecord.getUserPhoneName());
            list.add(map);
        }
        if(userEmail!=null){
            Map<String,String> map = new HashMap<String,String>();
            map.put("type","email");
            map.put("value",bindingUserRecord.getUserEmailName());
            list.add(map);
        }
        if(list.size()>0){
            return list;
        }
        return null;
    }
}
