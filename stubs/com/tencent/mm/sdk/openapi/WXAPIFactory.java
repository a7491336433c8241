/*
 * Stand-in for the WeChat SDK's factory. Its API asks the package manager for the WeChat app and
 * hands each request to that app by an explicit intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

/**
 * Builds an IWXAPI that looks up the WeChat package and hands each registered request to it as an
 * explicit intent with extras.
 */
public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND = "com.tencent.mm.sdk.SEND";

    /**
     * checkSignature and appId are ignored here, unlike the WeChat SDK, where checkSignature makes
     * the API verify the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id == null || id.isEmpty() ? null : id;
                return registered != null;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (registered == null || !isWXAppInstalled())
                    return false;
                Intent intent = new Intent(ACTION_SEND).setPackage(WECHAT_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", registered)
                        .putExtra("transaction", req.transaction)
                        .putExtra("scene", req.scene)
                        .putExtra("description", req.message.description)
                        .putExtra("thumbData", req.message.thumbData);
                if (req.message.mediaObject instanceof WXTextObject)
                    intent.putExtra("text", ((WXTextObject) req.message.mediaObject).text);
                if (req.message.mediaObject instanceof WXImageObject)
                    intent.putExtra("imagePath", ((WXImageObject) req.message.mediaObject).imagePath);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (RuntimeException e) {
                    Log.e("WXAPI", "sendReq failed: " + e);
                    return false;
                }
            }
        };
    }
}
