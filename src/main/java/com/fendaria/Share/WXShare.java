/*
 * Gives static calls for sharing through an exchangeable WXShareAgent, created lazily as
 * WXShareDefaultAgent. SetAgent must come before Init, because Init only initialises the agent
 * that is current at that time.
 */
package com.fendaria.Share;

public class WXShare {
	private static WXShareAgent _ShareAgent;

	public static String APP_ID;

	public static WXShareAgent Agent() {
		if (_ShareAgent == null) {
			_ShareAgent = new WXShareDefaultAgent();
		}
		return _ShareAgent;
	}

	public static void SetAgent(WXShareAgent agent) {
		_ShareAgent = agent;
	}

	/**
	 * 初始化
	 * 
	 * @param appid
	 */
	public static void Init(String appid) {
		APP_ID = appid;
		Agent().Init(appid);
	}

	/**
	 * 分享图片
	 * 
	 * @param imagePath
	 *            图片地址
	 */
	public static void ShareImage(String imagePath) {
		Agent().ShareImage(imagePath);
	}

	/**
	 * 分享文字
	 * 
	 * @param text
	 *            需要分享的文字
	 */
	public static void ShareText(String text) {
		Agent().ShareText(text);
	}
}
