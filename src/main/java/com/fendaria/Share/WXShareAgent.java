package com.fendaria.Share;

/**
 * The sharing backend behind WXShare; a subclass can be supplied through WXShare.SetAgent.
 */
public abstract class WXShareAgent {
	/**
	 * 初始化
	 * 
	 * @param appid
	 */
	public abstract void Init(String appid);

	/**
	 * 分享图片
	 * 
	 * @param imagePath
	 *            图片地址
	 */
	public abstract void ShareImage(String imagePath);

	/**
	 * 分享文字
	 * 
	 * @param text
	 *            需要分享的文字
	 */
	public abstract void ShareText(String text);
}
