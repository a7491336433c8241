/*
 * A screen that sets no view, runs one server check for the user and server code in its intent,
 * reports the outcome from the action's listener, then closes. The reply's code is compared with
 * the success code to decide the outcome. The server reported back is the kept one when its code
 * matches the requested code; otherwise it is a new server carrying only the requested code.
 */
package com.gd.platform.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gd.platform.action.GDServerAction;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.listener.GDActionListener;
import com.gd.platform.test.GDSDKTest;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDToast;
import com.gd.sdk.dto.Server;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks with the GD API whether the player may enter a server (GDSDKTest type 8). Where the
 * game handles the outcome ("isControlByGame") it gets success or failure; else the plain
 * listener gets the server when the check passes and the player the message when it fails.
 */
public class GdCheckUserServerActivity extends Activity implements GDActionListener {

    private HashMap<String, String> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry this map with userId and serverCode; onActionResult reads
        // serverCode again, so the map is kept in a field.
        data = (HashMap<String, String>) getIntent().getSerializableExtra("PROXY_INTENT_DATA");
        GDServerAction action = new GDServerAction(this);
        action.setActionListener(this);
        action.checkServer(data.get("userId"), data.get("serverCode"));
    }

    @Override
    public void onActionResult(int requestCode, Map<String, Object> map) {
        // The code is a boxed Integer, so it is compared with equals. After a network failure
        // GDServerAction adds nothing to the map, so success is false and the message is null,
        // which ends in the generic toast.
        boolean success = Integer.valueOf(GDConfig.CODE_SUCCESS).equals(map.get("code"));
        String message = (String) map.get("message");
        Server server = GDAppInfo.getInstance().getServer(this);
        if (server == null || !data.get("serverCode").equals(server.getServercode())) {
            server = new Server();
            server.setServercode(data.get("serverCode"));
        }
        // Only the exact string "true" hands the outcome to the game, and the game then gets a
        // result even on failure.
        if ("true".equals(data.get("isControlByGame"))) {
            JSONObject result = new JSONObject();
            result.put("isControByGame", true);
            result.put("isSuccess", success);
            result.put("server", JSON.toJSONString(server));
            result.put("failMsg", message);
            GDSDKTest.getIntance().handlerResult(8, result.toJSONString());
        } else if (success) {
            GDSDKTest.getIntance().handlerResult(8, JSON.toJSONString(server));
        } else if (message != null && message.length() > 0) {
            GDToast.showToast(this, message);
        } else {
            GDToast.showFastToast(this, "gd_check_server_fail");
        }
        // Finishes after every outcome, including failures.
        finish();
    }
}
