/*
 * Implements sharing through the WeChat SDK. Init registers the app and records whether this
 * worked. ShareImage and ShareText check that flag and that WeChat is installed. Then they build a
 * media message, tag it with a numbered transaction ID and send it to the Timeline scene.
 * User-facing failures go back to the game through ChanAgent as "HeadMessage".
 */
package com.fendaria.Share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.fendaria.channel.ChanAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WXShareDefaultAgent extends WXShareAgent {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	public String APP_ID ;


	/**
	 * It stays false until Init succeeds, so sharing before Init, or after a failed registration,
	 * only logs.
	 */
	private boolean sdkInited;

	// 缩略图尺寸
	private int thumbSize = 50;

	private int reqCount;

	public void Init(String appid) {
		APP_ID = appid;
		api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, APP_ID, true);
		sdkInited = api.registerApp(APP_ID);
		if (sdkInited) {
			Log.i("Unity", "微信分享SDK初始化成功。");
		} else {
			Log.i("Unity", "微信分享SDK初始化失败。");
		}
		// The transaction counter restarts from zero on each Init.
		reqCount = 0;
	}

	/**
	 * One counter serves both kinds of share, so the IDs run "Image_1", "Text_2", "Image_3", and
	 * so on.
	 */
	private String BuildReqTransaction(String type) {
		reqCount++;
		return String.format("%s_%d", type, reqCount);
	}

	/**
	 * 将bitmap转换成byte[]
	 * 
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect. Recycling right after
		// compress is fine because the bytes are already in the stream.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	
	public void ShareImage(String imagePath) {
		if (!sdkInited) {
			Log.i("Unity", "sdk初始化失败，无法分享。");
			return;
		}

		if (!api.isWXAppInstalled()) {
			ChanAgent.SendMsgToGame("HeadMessage","微信未安装,无法分享");
			Log.i("Unity", "微信app未安装无法分享。");
			return;
		}

		File file = new File(imagePath);
		if (!file.exists()) {
			ChanAgent.SendMsgToGame("HeadMessage","分享失败请重试");
			Log.i("Unity", "分享的图片地址不存在。");
			return;
		}

		WXImageObject imgObj = new WXImageObject();
		// The full image travels by file path, while only the thumbnail is embedded as bytes.
		imgObj.setImagePath(imagePath);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		if (bmp == null) {
			ChanAgent.SendMsgToGame("HeadMessage","分享失败请重试");
			Log.i("Unity", "分享的图片无法解码。");
			return;
		}
		// The image is scaled to exactly 50×50 without keeping its aspect ratio. The source bitmap
		// is recycled right after, and the thumbnail is recycled inside bmpToByteArray.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize,
				true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = BuildReqTransaction("Image");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		if (api.sendReq(req)) {
			Log.i("Unity", "发送分享成功。");
		} else {
			Log.i("Unity", "发送分享失败。");
		}
	}

	public void ShareText(String text) {
		if (!sdkInited) {
			Log.i("Unity", "sdk初始化失败，无法分享。");
			return;
		}

		if (!api.isWXAppInstalled()) {
			ChanAgent.SendMsgToGame("HeadMessage","微信未安装,无法分享");
			Log.i("Unity", "微信app未安装无法分享。");
			return;
		}

		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;

		// The same text is also used as the message description.
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = BuildReqTransaction("Text");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		if (api.sendReq(req)) {
			Log.i("Unity", "发送分享成功。");
		} else {
			Log.i("Unity", "发送分享失败。");
		}
	}

}
