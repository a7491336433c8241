/*
 * Binds an email or a mobile number to the account identified by showid, through signed requests
 * with request codes 205 (email) and 204 (mobile). The site code is fixed to gd in both the sign
 * and the body. jsonRequestHandle stores the return code. On success or on code 2009 it copies the
 * email or mobile from the sent body into the result map as username, and only success logs the
 * guest-find event.
 */
package com.gd.platform.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.gd.core.GDPostBean;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.constant.GDEventType;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDTimeUtil;
import com.gd.platform.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GDTrialBindingAction extends GDAction{
	
	
	public GDTrialBindingAction(Context context) 
	{
		super(context);
	}
	
	public void trialBindingEmail(String showid,String email,String password,String randPwd) 
	{	
		String machineId = GDAppInfo.getInstance().getMachineID(context);
		String gamecode = GDAppInfo.getInstance().getGameCode(context);
		String timestamp = GDTimeUtil.getTimestamp();
		// password is sent but not signed, while randPwd is signed. The order is showid,
		// machineId, gamecode, gd, email, randPwd, timestamp, then the key.
		String sign = showid + machineId + gamecode + "gd" + email + randPwd + timestamp + "YOUR_SIGN_KEY";
		String signature = MD5.getMD5(sign);

		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("showid", showid);
		bodyMap.put("machineid", machineId);
		bodyMap.put("gamecode", gamecode);
		bodyMap.put("sitecode", "gd");
		bodyMap.put("email", email);
		bodyMap.put("password", password);
		bodyMap.put("randPwd", randPwd);
		bodyMap.put("timestamp", timestamp);
		bodyMap.put("language", GDAppInfo.getInstance().getLanguage(context));
		bodyMap.put("comefrom", "android");
		bodyMap.put("platform", GDAppInfo.getInstance().getPlatform(context));
		bodyMap.put("signature", signature);

		// Request code 205 routes the reply to the email branch.
		GDPostBean bean = new GDPostBean(GDConfig.GD_FIND_UID_BINDING_EMAIL ,
				205);
		bean.setBodyMap(bodyMap);
		jsonRequest(bean);
	}
	
	public void trialBindingPhone(String showid,String mobile,String password,String randPwd,String smsCode) 
	{
		String machineId = GDAppInfo.getInstance().getMachineID(context);
		String gamecode = GDAppInfo.getInstance().getGameCode(context);
		String timestamp = GDTimeUtil.getTimestamp();
		// Same as the email sign, with mobile in place of email and smsCode added after randPwd.
		String sign = showid + machineId + gamecode + "gd" + mobile + randPwd + smsCode + timestamp + "YOUR_SIGN_KEY";
		String signature = MD5.getMD5(sign);

		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("showid", showid);
		bodyMap.put("machineid", machineId);
		bodyMap.put("gamecode", gamecode);
		bodyMap.put("sitecode", "gd");
		bodyMap.put("mobile", mobile);
		bodyMap.put("password", password);
		bodyMap.put("randPwd", randPwd);
		bodyMap.put("smscode", smsCode);
		bodyMap.put("timestamp", timestamp);
		bodyMap.put("language", GDAppInfo.getInstance().getLanguage(context));
		bodyMap.put("comefrom", "android");
		bodyMap.put("platform", GDAppInfo.getInstance().getPlatform(context));
		bodyMap.put("signature", signature);

		GDPostBean bean = new GDPostBean(GDConfig.GD_FIND_UID_BINDING_MOBILE ,
				204);
		bean.setBodyMap(bodyMap);
		jsonRequest(bean);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode, int returnCode, GDPostBean bean) 
	{
		Map<String, Object> datas = getMap();
		datas.put("code", returnCode);
		if (requestCode == 205) 
		{
			if (returnCode == default_code) 
			{
				// The username is read back from the request body, not from the reply, so it is
				// exactly what the caller sent.
				datas.put("username" , bean.getBodyMap().get("email"));
				handlerLogEvent(GDEventType.GD_EVENT_TYPE_GUEST_FIND , null);
			}
			else if(returnCode == 2009)
			{
				// Code 2009 records the username but logs no event. Any other code leaves only the
				// code in the map.
				datas.put("username" , bean.getBodyMap().get("email"));
			}
			
		}
		else if(requestCode == 204) 
		{
			if (returnCode == default_code) 
			{
				datas.put("username" , bean.getBodyMap().get("mobile"));
				handlerLogEvent(GDEventType.GD_EVENT_TYPE_GUEST_FIND , null);
			} 
			else if (returnCode == 2009) 
			{
				datas.put("username" , bean.getBodyMap().get("mobile"));

			} 
		}	
	}

	/**
	 * Failures are ignored, so no code is put in the map.
	 */
	public void requestFailed(VolleyError error, int requestCode, GDPostBean bean) {}
	
}
