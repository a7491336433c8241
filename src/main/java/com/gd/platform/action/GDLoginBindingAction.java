/*
 * Binds more login identities (an email, a phone number or a Facebook id) to the user who is
 * logged in, by sending signed POST requests through the inherited jsonRequest. Each request
 * method reads the saved user info and builds an MD5 signature from the values it sends. It tags
 * the request with a code (201 email, 203 phone, 217 Facebook), and jsonRequestHandle branches on
 * that code. On success the server's list of bound accounts is parsed, saved through GDAppInfo and
 * logged as a bind event. Facebook binding takes two steps: turn2Facebook starts the Facebook
 * login, and its callback calls bindFacebook, so the hosting activity must forward
 * onActivityResult here.
 */
package com.gd.platform.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.gd.core.GDPostBean;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.constant.GDEventType;
import com.gd.platform.dto.GDBindingUserRecord;
import com.gd.platform.login.GDFacebookLogin;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDTimeUtil;
import com.gd.platform.util.MD5;
import com.gd.sdk.dto.GDInfoUser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏绑定
 */
public class GDLoginBindingAction extends GDAction {

	public GDLoginBindingAction(Context context) {
		super(context);
	}

	public void bindingEmail(String email, String password) {

		// With no saved user the method returns before any request is made, so the caller gets no
		// reply in that case.
		GDInfoUser userInfo = GDAppInfo.getInstance().getUserInfo(context);
		if (userInfo == null) {
			return;
		}

		String sessionid = userInfo.getSessionid();
		String token = userInfo.getToken();
		String machineId = GDAppInfo.getInstance().getMachineID(context);
		String gamecode = GDAppInfo.getInstance().getGameCode(context);
		String sitecode = GDAppInfo.getInstance().getSitecode(userInfo);
		String showname = userInfo.getShowname();
		String timestamp = GDTimeUtil.getTimestamp();

		// The sign joins the values in a fixed order, and any change to that order or its contents
		// changes the MD5 result even if the body stays the same. The password is never part of
		// it, so leaving the password out does not change the signature. Java concatenation turns
		// a null value into the text null.
		String sign = sessionid + token + machineId + gamecode + sitecode
				+ "android" + email + showname + timestamp + "YOUR_SIGN_KEY";
		String signature = MD5.getMD5(sign);

		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("sessionid", sessionid);
		bodyMap.put("token", token);
		bodyMap.put("machineid", machineId);
		bodyMap.put("gamecode", gamecode);
		bodyMap.put("sitecode", sitecode);
		bodyMap.put("comefrom", "android");
		bodyMap.put("username", email);
		// The password is optional: when it is null the key is left out of the body entirely.
		if (password != null) {
			bodyMap.put("password", password);
		}

		bodyMap.put("showname", showname);
		bodyMap.put("timestamp", timestamp);
		bodyMap.put("language", GDAppInfo.getInstance().getLanguage(context));
		bodyMap.put("platform", GDAppInfo.getInstance().getPlatform(context));
		bodyMap.put("signature", signature);

		// jsonRequestHandle recognises the email bind reply by request code 201.
		GDPostBean bean = new GDPostBean(GDConfig.GD_LOGIN_BINDING_EMAIL,
				201);
		bean.setBodyMap(bodyMap);
		jsonRequest(bean);
	}
	
	public void bindingPhone(String phone, String password, String smsCode) {

		GDInfoUser userInfo = GDAppInfo.getInstance().getUserInfo(context);
		if (userInfo == null) {
			return;
		}

		String sessionid = userInfo.getSessionid();
		String token = userInfo.getToken();
		String machineId = GDAppInfo.getInstance().getMachineID(context);
		String gamecode = GDAppInfo.getInstance().getGameCode(context);
		String sitecode = GDAppInfo.getInstance().getSitecode(userInfo);
		String showname = userInfo.getShowname();
		String timestamp = GDTimeUtil.getTimestamp();

		// The sign matches the email bind except that the phone number replaces the email, and
		// smsCode is added between showname and timestamp, so the SMS code is both sent and
		// signed.
		String sign = sessionid + token + machineId + gamecode + sitecode
				+ "android" + phone + showname + smsCode + timestamp + "YOUR_SIGN_KEY";
		String signature = MD5.getMD5(sign);

		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("sessionid", sessionid);
		bodyMap.put("token", token);
		bodyMap.put("machineid", machineId);
		bodyMap.put("gamecode", gamecode);
		bodyMap.put("sitecode", sitecode);
		bodyMap.put("comefrom", "android");
		bodyMap.put("mobile", phone);
		if (password != null) {
			bodyMap.put("password", password);
		}

		bodyMap.put("showname", showname);
		bodyMap.put("smscode", smsCode);
		bodyMap.put("timestamp", timestamp);
		bodyMap.put("language", GDAppInfo.getInstance().getLanguage(context));
		bodyMap.put("platform", GDAppInfo.getInstance().getPlatform(context));
		bodyMap.put("signature", signature);

		// Request code 203 routes the reply to the phone branch of jsonRequestHandle.
		GDPostBean bean = new GDPostBean(GDConfig.GD_LOGIN_BINDING_PHONE,
				203);
		bean.setBodyMap(bodyMap);
		jsonRequest(bean);
	}

	/**
	 * Signs fewer fields than the email and phone binds: the machine id, site code, showname and
	 * comefrom are not in the sign, although comefrom is still sent. Only the Facebook login
	 * callback in turn2Facebook reaches this method.
	 */
	private void bindFacebook(String fbid) {
		GDInfoUser userInfo = GDAppInfo.getInstance().getUserInfo(context);
		if (userInfo == null) {
			return;
		}
		String sessionid = userInfo.getSessionid();
		String token = userInfo.getToken();
		String gamecode = GDAppInfo.getInstance().getGameCode(context);
		String timestamp = GDTimeUtil.getTimestamp();
		String sign = sessionid + token + gamecode + fbid + timestamp
				+ "YOUR_SIGN_KEY";
		String signature = MD5.getMD5(sign);
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("sessionid", sessionid);
		bodyMap.put("token", token);
		bodyMap.put("gamecode", gamecode);
		bodyMap.put("timestamp", timestamp);
		bodyMap.put("fbid", fbid);
		bodyMap.put("signature", signature);
		bodyMap.put("comefrom", "android");
		bodyMap.put("language", GDAppInfo.getInstance().getLanguage(context));
		bodyMap.put("platform", GDAppInfo.getInstance().getPlatform(context));
		GDPostBean bean = new GDPostBean(GDConfig.GD_LOGIN_BINDING_FACEBOOK,
				217);
		bean.setBodyMap(bodyMap);
		jsonRequest(bean);
	}

	/**
	 * Holds the helper created by the latest turn2Facebook call so that onActivityResult can
	 * forward results to it. It stays null until that first call.
	 */
	GDFacebookLogin gdFacebookLogin;

	public void turn2Facebook(Activity activity) {
		// Each call replaces the stored helper, so onActivityResult only reaches the most recently
		// created one.
		gdFacebookLogin = new GDFacebookLogin(activity);
		gdFacebookLogin.loginFacebbok(new GDFacebookLogin.LoginFacebookLitener() {

			@Override
			public void onFacebook(String fbid) {
				bindFacebook(fbid);
			}
		});
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode,
			int returnCode, GDPostBean bean) {
		// The return code is stored for every reply, including failures and unknown request codes.
		// Parsing and event logging run only when the code equals default_code.
		getMap().put("code", returnCode);
		if (requestCode == 201) {
			if (returnCode == default_code) {
				String jsonStr = response.toString();
				paraseJson(jsonStr);
				handlerLogEvent(GDEventType.GD_EVENT_TYPE_EMAIL_BIND, null);
			}
		} else if (requestCode == 203) {
			if (returnCode == default_code) {
				String jsonStr = response.toString();
				paraseJson(jsonStr);
				handlerLogEvent(GDEventType.GD_EVENT_TYPE_PHONE_BIND, null);
			}
		} else if (requestCode == 217) {
			if (returnCode == default_code) {
				String jsonStr = response.toString();
				paraseJson(jsonStr);
				handlerLogEvent(GDEventType.GD_EVENT_TYPE_FACEBOOK_BIND, null);
			}
		}
	}

	/**
	 * Expects userid, currentType and a data array of entries that each hold username and type.
	 * Type 4 fills the phone slot, 3 the email slot and 5 the Facebook slot. Other types are
	 * ignored, and when two entries share a type the later one wins. Example: data holding type 3
	 * with username a, then type 4 with username b, gives a record with email a, phone b and no
	 * Facebook name.
	 */
	private void paraseJson(String sdkLoginRegisterJson) {

		try {
			JSONObject loginRegisterObject = new JSONObject(
					sdkLoginRegisterJson);
			String userid = loginRegisterObject.getString("userid");
			int currentType = loginRegisterObject.getInt("currentType");
			JSONArray datasObject = loginRegisterObject.getJSONArray("data");
			GDBindingUserRecord bindingUserRecord = new GDBindingUserRecord();
			bindingUserRecord.setUserId(userid);
			for (int i = 0; i < datasObject.length(); i++) {
				JSONObject dataObject = datasObject.getJSONObject(i);
				String username = dataObject.getString("username");
				int type = dataObject.getInt("type");
				// 4: 手机, 3: 邮箱, 5: Facebook
				if (type == 4) {
					bindingUserRecord.setUserTypePhone(type);
					bindingUserRecord.setUserPhoneName(username);

				} else if (type == 3) {
					bindingUserRecord.setUserTypeEmail(type);
					bindingUserRecord.setUserEmailName(username);
				} else if (type == 5) {
					bindingUserRecord.setUserTypeFacebook(type);
					bindingUserRecord.setUserFacebookName(username);
				}
			}
			// The record is saved only after every entry has parsed. A missing key or a wrong
			// value type throws JSONException, which is printed, and then nothing is saved.
			GDAppInfo.getInstance().saveUserBindingAccount(context,
					currentType, bindingUserRecord);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * The map is left unchanged on a network failure, so no code is stored.
	 */
	@Override
	public void requestFailed(VolleyError error, int requestCode, GDPostBean bean) {
	}

	/**
	 * The hosting activity must call this from its own onActivityResult for the Facebook bind to
	 * finish. The call is ignored before turn2Facebook has run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (gdFacebookLogin != null)
			gdFacebookLogin.onActivityResult(requestCode, resultCode, data);
	}

}
