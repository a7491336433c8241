/*
 * Asks the GD API for the list of game servers, or whether the player may enter one, as signed
 * form requests sent through the base action. Both requests start from the same body of user,
 * session, game and platform fields plus a timestamp, and add an MD5 signature. Replies come back
 * through jsonRequestHandle, which fills the listener's map with the code, the message and, for
 * the list, the parsed servers.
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
import com.gd.sdk.dto.GDInfoUser;
import com.gd.sdk.dto.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game servers: the list (with the recommended one) and the check whether the player may
 * enter one.
 */
public class GDServerAction extends GDAction {

    /**
     * Request ids; jsonRequestHandle uses them to tell the two kinds of reply apart.
     */
    public static final int SERVER_LIST = 901;
    public static final int CHECK_SERVER = 902;

    public GDServerAction(Context context) {
        super(context);
    }

    public void getServerList(String userId) {
        HashMap<String, String> body = body(userId);
        // The list request signs with an empty server code, so its signed string is the check's
        // string without that part.
        body.put("signature", sign(body, userId, ""));
        jsonRequest(new GDPostBean(GDConfig.GD_SERVER_LIST, SERVER_LIST, body));
    }

    public void checkServer(String userId, String serverCode) {
        HashMap<String, String> body = body(userId);
        body.put("servercode", serverCode);
        // The signature covers the user id, session, game code, this server code, the timestamp
        // and the login key; the language, platform and comefrom fields are not signed.
        body.put("signature", sign(body, userId, serverCode));
        jsonRequest(new GDPostBean(GDConfig.GD_CHECK_SERVER, CHECK_SERVER, body));
    }

    private HashMap<String, String> body(String userId) {
        HashMap<String, String> body = new HashMap<String, String>();
        GDInfoUser user = GDAppInfo.getInstance().getUserInfo(context);
        body.put("userid", userId);
        // Without a kept user the session id is sent empty, and the empty string is also what gets
        // signed.
        body.put("sessionid", user == null ? "" : user.getSessionid());
        body.put("gamecode", GDAppInfo.getInstance().getGameCode(context));
        body.put("comefrom", "android");
        body.put("language", GDAppInfo.getInstance().getLanguage(context));
        body.put("platform", GDAppInfo.getInstance().getPlatform(context));
        body.put("timestamp", GDTimeUtil.getTimestamp());
        return body;
    }

    private String sign(HashMap<String, String> body, String userId, String serverCode) {
        // The parts are joined with no separator: user u1, session s, game g, server 3 and
        // timestamp t hash the string "u1sg3t" followed by the login key.
        return MD5.getMD5(userId + body.get("sessionid") + body.get("gamecode") + serverCode
                + body.get("timestamp") + GDConfig.LOGIN_KEY);
    }

    @Override
    public void jsonRequestHandle(JSONObject response, int id, int code, GDPostBean bean) {
        Map<String, Object> map = getMap();
        map.put("code", code);
        map.put("message", response.optString("message"));
        // Servers are parsed only on success; any other code leaves just the code and message in
        // the map.
        if (id == SERVER_LIST && code == default_code) {
            List<Server> servers = new ArrayList<Server>();
            Server recommend = null;
            JSONArray data = response.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                Server server = new Server();
                server.setServercode(item.optString("servercode"));
                server.setServername(item.optString("servername"));
                server.setAddress(item.optString("address"));
                servers.add(server);
                // The first entry flagged with recommend 1 wins, and later flagged entries are
                // ignored.
                if (recommend == null && item.optInt("recommend") == 1) {
                    recommend = server;
                }
            }
            map.put("servers", servers);
            // When no entry is flagged, the first server is recommended, and an empty list gives
            // null. For example, with three unflagged servers the first one is recommended.
            map.put("recommend", recommend != null || servers.isEmpty() ? recommend : servers.get(0));
        } else if (id == CHECK_SERVER && code == default_code) {
            // A passed check is reported to the attribution service.
            handlerLogEvent(GDEventType.GD_EVEVT_TYPE_CHECK_SERVER, null);
        }
    }

    @Override
    public void requestFailed(VolleyError error, int id, GDPostBean bean) {
    }
}
