/*
 * Opens the GD customer service page in a full-screen WebView with JavaScript enabled, then logs
 * an open-service event. The address is the API base URL plus the game code and language, and also
 * the user id and server code when known. Values in the launching intent's map take precedence
 * over the user and server that the app info keeps.
 */
package com.gd.platform.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gd.platform.action.GDAction;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.constant.GDEventType;
import com.gd.platform.util.GDConfig;
import com.gd.sdk.dto.GDInfoUser;
import com.gd.sdk.dto.Server;

import java.util.HashMap;

/**
 * The customer service page of the GD API, for the game, the player and the server: those the
 * launcher gives, else the kept ones.
 */
public class GdCsCenterActivity extends Activity {

    /** The service page's path under the GD API. */
    public static final String GD_CS_CENTER = "cs/center";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("PROXY_INTENT_DATA");
        // Started without the map, the screen still works from the kept values.
        if (data == null) {
            data = new HashMap<String, String>();
        }
        GDInfoUser user = GDAppInfo.getInstance().getUserInfo(this);
        Server server = GDAppInfo.getInstance().getServer(this);
        Uri.Builder url = Uri.parse(GDConfig.getUrl(this, GD_CS_CENTER)).buildUpon()
                .appendQueryParameter("gamecode", GDAppInfo.getInstance().getGameCode(this))
                .appendQueryParameter("language", GDAppInfo.getInstance().getLanguage(this));
        // Uses containsKey rather than a null check, so a key present with a null value hides the
        // kept user, and the parameter is then left out.
        String userId = data.containsKey("userId") ? data.get("userId") : user == null ? null : user.getUserid();
        String serverCode = data.containsKey("serverCode") ? data.get("serverCode") : server == null ? null : server.getServercode();
        // A missing value drops the parameter rather than sending it empty; with no kept user and
        // no userId key, no userid parameter is sent.
        if (userId != null) {
            url.appendQueryParameter("userid", userId);
        }
        if (serverCode != null) {
            url.appendQueryParameter("servercode", serverCode);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url.build().toString());
        // A new action is built here only to reach its attribution logging.
        new GDAction(this).handlerLogEvent(GDEventType.GD_EVENT_TYPE_OPEN_CS, null);
    }
}
