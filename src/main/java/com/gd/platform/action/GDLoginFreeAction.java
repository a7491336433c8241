/*
 * Drives quick login from a saved session. It reports whether quick login is enabled in the
 * config, returns the saved display name, and sends a signed request (code 104) that trades a
 * session id for a new session and token. On success jsonRequestHandle writes the new session into
 * the saved user info and the saved login record, and puts a User into the shared result map. If
 * the base class reports an invalid quick-login token for request 104, a registered listener is
 * notified.
 */
package com.gd.platform.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.gd.core.GDPostBean;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.constant.GDEventType;
import com.gd.platform.dto.GDFreeLogin;
import com.gd.platform.dto.GDUserRecordInfo;
import com.gd.platform.listener.GDLoginFreeTokenInvalidListener;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDTimeUtil;
import com.gd.platform.util.MD5;
import com.gd.sdk.GDLib;
import com.gd.sdk.dto.GDInfoUser;
import com.gd.sdk.dto.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 快速登录验证
 * 
 */
public class GDLoginFreeAction extends GDAction {

	public GDLoginFreeAction(Context context) {
		super(context);
	}

	// 是否开启了快速登录
	public boolean isFreeLogin() {

		if (GDLib.getInstance().getConfigSP(context).isLoginFree() == false) {
			return false;
		}

		return true;
	}

	// 获取用户名称
	public String getLoginName() {

		// A name is returned only when both a session id and a showname are saved. A saved user
		// without a session counts as not logged in and gives null.
		GDInfoUser userInfo = GDLib.getInstance().getUserInfo(context);
		if (userInfo == null) {
			return null;
		}

		String sessionid = userInfo.getSessionid();
		String showname = userInfo.getShowname();
		if (sessionid == null || showname == null) {
			return null;
		}

		return showname;
	}

	// 快速登录
	public void freeLogin(String sessionId, String type, String username,
			String userId, boolean isToast) {

		// username and userId are not sent to the server. They travel in the bean's data map so
		// that jsonRequestHandle can store them with the new session.
		String machineId = GDAppInfo.getInstance().getMachineID(context);
		String gamecode = GDAppInfo.getInstance().getGameCode(context);
		String timestamp = GDTimeUtil.getTimestamp();
		// The sign order is sessionId, gamecode, machineId, type, timestamp, then the key. These
		// must be the same values placed in the body.
		String sign = sessionId + gamecode + machineId + type + timestamp + "YOUR_SIGN_KEY";
		String signature = MD5.getMD5(sign);

		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("machineid", machineId);
		bodyMap.put("sessionid", sessionId);
		bodyMap.put("gamecode", gamecode);
		bodyMap.put("type", type);
		bodyMap.put("timestamp", timestamp);
		bodyMap.put("language", GDAppInfo.getInstance().getLanguage(context));
		bodyMap.put("comefrom", "android");
		bodyMap.put("platform", GDAppInfo.getInstance().getPlatform(context));
		bodyMap.put("signature", signature);
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("userId", userId);
		data.put("username", username);
		
		GDPostBean bean = new GDPostBean(GDConfig.GD_LOGIN_FREE,
				104);
		bean.setBodyMap(bodyMap);
		bean.setData(data);
		// jsonRequestHandle casts bean.getObj() to GDFreeLogin, so this class must match that
		// cast.
		bean.setClazz(GDFreeLogin.class);
		// One isToast flag sets both the handler-service flag and the loading display, so these
		// two cannot be set separately here.
		bean.setHandlerService(isToast);
		bean.setShowLoading(isToast);
		jsonRequest(bean);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode,
			int returnCode, GDPostBean bean) {
		Map<String, Object> datas = getMap();
		datas.put("code", returnCode);
		if (requestCode == 104) {
			if (returnCode == default_code) {

				// The reply is copied into the saved user info, the saved login record and a User
				// in the result map. The showname is the username passed to freeLogin, not a value
				// from the reply.
				GDFreeLogin freeLogin = (GDFreeLogin) bean.getObj();
				// 把登录数据保存到用户信息中
				GDInfoUser infoUser = new GDInfoUser();
				infoUser.setUserid(freeLogin.getUserid());
				infoUser.setShowname((String) bean.getData().get("username"));
				infoUser.setLoginType(freeLogin.getCurrentType());
				infoUser.setSessionid(freeLogin.getSessionid());
				infoUser.setToken(freeLogin.getToken());
				GDAppInfo.getInstance().saveUserInfo(context, infoUser);

				GDUserRecordInfo userRecordInfo = new GDUserRecordInfo();
				userRecordInfo.setUserId(freeLogin.getUserid());
				userRecordInfo.setUserName((String) bean.getData().get("username"));
				userRecordInfo.setUserLoginType(freeLogin.getCurrentType());
				String fbUserId = null;
				// The FB id is looked up through queryUserFBID only when the login type is 1.
				// Otherwise fbUserId stays null in both the record and the User.
				if(freeLogin.getCurrentType() == 1){
					fbUserId = GDAppInfo.getInstance().queryUserFBID(context, userRecordInfo);
				}
				userRecordInfo.setUserSessionid(freeLogin.getSessionid());
				userRecordInfo.setFbUserID(fbUserId);
				GDAppInfo.getInstance().saveUserRecord(context, userRecordInfo);

				User user = new User();
				user.setUserId(freeLogin.getUserid());
				user.setSessionId(freeLogin.getSessionid());
				user.setToken(freeLogin.getToken());
				user.setLoginType(freeLogin.getCurrentType());
				user.setFbUserID(fbUserId);
				datas.put("user", user);

				handlerLogEvent(GDEventType.GD_EVENT_TYPE_ACCOUNT_LOGIN, null);
			}
		}
	}

	/**
	 * 删除保存的登录账户信息
	 */
	public void deleteUserRecord(HashMap<String, Object> map) {

		// Expects the same userId and username keys that freeLogin puts in its data map. A missing
		// key passes null on to deleteUserRecord.
		String userId = (String) map.get("userId");
		String userName = (String) map.get("username");

		GDAppInfo.getInstance().deleteUserRecord(context, userId, userName);
	}

	private GDLoginFreeTokenInvalidListener freeTokenInvalidListener;

	public void setOnLoginFreeTokenInvalidListener(
			GDLoginFreeTokenInvalidListener loginFreeTokenInvalidListener) {
		this.freeTokenInvalidListener = loginFreeTokenInvalidListener;
	}

	@Override
	public void handlerFreeLoginTokenInvaild(int requestCode,
			HashMap<String, Object> map) {
		// The base handling runs first. The listener hears only about request 104, only if one is
		// registered, and gets the same map.
		super.handlerFreeLoginTokenInvaild(requestCode, map);

		if (requestCode == 104) {
			if (freeTokenInvalidListener != null) {
				freeTokenInvalidListener.onLoginFreeTokenInvalidListener(map);
			}
		}
	}
	
	/**
	 * Failures leave the result map unchanged.
	 */
	@Override
	public void requestFailed(VolleyError error, int requestCode, GDPostBean bean) {
	}

}
