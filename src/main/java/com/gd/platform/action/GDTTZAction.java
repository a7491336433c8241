/*
 * Runs a payment channel flow over four request codes: item list (405), order creation (801), bill
 * reporting through pay (802) and pay4miss by order id (803). Each request method builds a body
 * from the saved user and game info and passes it to jsonRequest. jsonRequestHandle writes results
 * into the shared result map under keys chosen by request code. Only the item list request carries
 * a signature field, and its sign uses GDConfig.LOGIN_KEY.
 */
package com.gd.platform.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.gd.core.GDPostBean;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.dto.GDGpPayItem;
import com.gd.platform.pay.gp.Base64;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDLog;
import com.gd.platform.util.GDTimeUtil;
import com.gd.platform.util.MD5;
import com.gd.sdk.dto.GDInfoUser;
import com.solnonia.pt.gamecashflow.model.BillItem;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GDTTZAction extends GDAction {

	public GDTTZAction(Context context) {
		super(context);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode,
			int returnCode, GDPostBean bean) {
		GDLog.log("");

		switch (requestCode) {
		// The data string is parsed as a JSON array of GDGpPayItem with fastjson. If the return
		// code is not default_code, items is not set.
		case 405:
			if (returnCode == default_code) {
				List<GDGpPayItem> list = JSON.parseArray(
						response.optString("data"), GDGpPayItem.class);
				this.map.put("items", list);
			}
			break;
		case 801:
			// The order id is stored whatever the return code is, and optString does not throw
			// when gdOrderid is missing.
			String gdOrderId = response.optString("gdOrderid");
			this.map.put("gdOrderId", gdOrderId);
			break;
		case 802:
			// This local map hides the field of the same name: it holds only point and state for
			// the JSON result, while this.map receives code and result. Example: success with
			// epoint 120 gives a result string holding point 120 and state true. Any other code
			// gives point 0 and state false.
			HashMap<String, Object> map = new HashMap<String, Object>();
			this.map.put("code", returnCode);
			if (returnCode == default_code) {
				map.put("point", response.optInt("epoint"));
				map.put("state", true);
			} else {
				map.put("point", 0);
				map.put("state", false);
			}
			String result = JSON.toJSONString(map);
			this.map.put("result", result);
			break;
		default:
			break;
		}
	}

	@Override
	public void requestFailed(VolleyError error, int requestCode, GDPostBean bean) {
		GDLog.log("");
	}

	/**
	 * 获取金额列表
	 */
	public void getTTZItemList(String serverCode, String roleId) {
		// Returns without sending anything when no user is saved.
		GDInfoUser userInfo = GDAppInfo.getInstance().getUserInfo(context);
		if (userInfo == null) {
			return;
		}
		
		String sessionid = userInfo.getSessionid();
		String token = userInfo.getToken();
		String gamecode = GDAppInfo.getInstance().getGameCode(context);
		String language = GDAppInfo.getInstance().getLanguage(context);
		String timestamp = GDTimeUtil.getTimestamp();
		String version = GDAppInfo.getInstance().getVersion(context);
		String platform = GDAppInfo.getInstance().getPlatform(context);
		// The sign order is sessionid, token, gamecode, serverCode, version, language, platform,
		// the fixed text androidtiantianzuan, timestamp, then the key. roleId is sent but not
		// signed, and any change in order or contents changes the MD5 result.
		String sign = sessionid
				+ token
				+ gamecode
				+ serverCode
				+ version
				+ language
				+ platform
				+ "androidtiantianzuan"
				+ timestamp
				+ GDConfig.LOGIN_KEY;
		String signature = MD5.getMD5(sign);
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("gamecode", gamecode);
		bodyMap.put("sessionid", sessionid);
		bodyMap.put("token", token);
		bodyMap.put("language", language);
		bodyMap.put("version", version);
		bodyMap.put("servercode", serverCode);
		bodyMap.put("roleid", roleId);
		bodyMap.put("platform", platform);
		bodyMap.put("comefrom", "android");
		bodyMap.put("channel", "tiantianzuan");
		bodyMap.put("timestamp", timestamp);
		bodyMap.put("signature", signature);
		if (bodyMap == null) {
			return;
		}
		// Request code 405 routes the reply to the item list branch, which stores the list under
		// items.
		GDPostBean bean = new GDPostBean(
				GDConfig.GD_GET_ITEM_LIST,
				405, bodyMap);
		jsonRequest(bean);
	}

	/**
	 * 获取订单
	 */
	public void getOrder(String roleId, String serverId, String itemId) {
		// Sends the role, server and item id with no signature field. The reply's order id is put
		// in the map under gdOrderId.
		GDInfoUser userInfo = GDAppInfo.getInstance().getUserInfo(context);
		if (userInfo == null) {
			return;
		}

		String sessionid = userInfo.getSessionid();
		String token = userInfo.getToken();
		String gamecode = GDAppInfo.getInstance().getGameCode(context);
		String timestamp = GDTimeUtil.getTimestamp();
		GDAppInfo.getInstance().getVersion(context);
		String platform = GDAppInfo.getInstance().getPlatform(context);

		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("gamecode", gamecode);
		bodyMap.put("sessionid", sessionid);
		bodyMap.put("token", token);
		bodyMap.put("servercode", serverId);
		bodyMap.put("roleid", roleId);
		bodyMap.put("platform", platform);
		bodyMap.put("comefrom", "android");
		bodyMap.put("timestamp", timestamp);
		bodyMap.put("itemid", itemId);

		GDPostBean bean = new GDPostBean(GDConfig.GD_TTZ_ORDER, 801, bodyMap);
		jsonRequest(bean);
	}

	public void pay(BillItem item, String serverId) {
		// Packs the bill's fields into JSON, turning the numeric prices into strings with + "",
		// then Base64-encodes the JSON as backParams. No saved user is read here, so this request
		// is sent even when no user is logged in.
		HashMap<String, Object> backParamsMap = new HashMap<String, Object>();
		backParamsMap.put("contentId", item.getContentId());
		backParamsMap.put("contentPrice", item.getContentPrice() + "");
		backParamsMap.put("extraInfo", item.getExtraInfo());
		backParamsMap.put("paidPrice", item.getPaidPrice() + "");
		backParamsMap.put("payType", item.getPayType());
		backParamsMap.put("transNo", item.getTrans_no());
		backParamsMap.put("userId", item.getUserId());
		byte[] backParamsBytes = JSON.toJSONString(backParamsMap).getBytes();
		String backParams = Base64.encode(backParamsBytes);

		String gamecode = GDAppInfo.getInstance().getGameCode(context);
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("gamecode", gamecode);
		bodyMap.put("servercode", serverId);
		bodyMap.put("backParams", backParams);
		// The bill's extra info is sent as the order id.
		bodyMap.put("gdOrderid", item.getExtraInfo());

		GDPostBean bean = new GDPostBean(GDConfig.GD_TTZ_PAY, 802, bodyMap);
		jsonRequest(bean);
	}

	public void pay4miss(String gdOrderId, String serverId) {

		// Returns without sending anything when no user is saved. Request code 803 has no case in
		// jsonRequestHandle, so its reply writes nothing to the result map.
		GDInfoUser userInfo = GDAppInfo.getInstance().getUserInfo(context);
		if (userInfo == null) {
			return;
		}

		String sessionid = userInfo.getSessionid();
		String token = userInfo.getToken();
		String gamecode = GDAppInfo.getInstance().getGameCode(context);

		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("gamecode", gamecode);
		bodyMap.put("sessionid", sessionid);
		bodyMap.put("token", token);
		bodyMap.put("servercode", serverId);
		bodyMap.put("gdOrderid", gdOrderId);

		GDPostBean bean = new GDPostBean(GDConfig.GD_TTZ_PAY4MISS, 803, bodyMap);
		jsonRequest(bean);
	}
}
