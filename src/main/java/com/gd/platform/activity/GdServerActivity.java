/*
 * Shows the GD API's server list for the userId in the intent map and reports the tapped server.
 * onCreate requests the list. onActionResult fills servers and the adapter's names from the
 * reply's servers key. A tap saves the server as the player's, logs the switch event, sends it as
 * JSON with type 2 and finishes.
 */
package com.gd.platform.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.gd.platform.action.GDServerAction;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.constant.GDEventType;
import com.gd.platform.listener.GDActionListener;
import com.gd.platform.test.GDSDKTest;
import com.gd.platform.view.GDBaseView;
import com.gd.sdk.dto.Server;
import com.gd.utils.ResLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server list of the GD API; the pick is kept and handed on (GDSDKTest type 2).
 */
public class GdServerActivity extends Activity implements GDActionListener {

    private ListView gd_server_list;
    private GDServerAction mGDServerAction;
    /**
     * Kept in the same order as the adapter's names, so a tapped position picks its server.
     */
    private final List<Server> servers = new ArrayList<Server>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLoader.getLayout(this, "gd_server"));
        GDBaseView.bindViews(this, getWindow().getDecorView());
        // The intent must carry a serialized HashMap; only its userId is read.
        HashMap<String, String> map = (HashMap<String, String>) getIntent().getSerializableExtra("PROXY_INTENT_DATA");
        gd_server_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Server server = servers.get(position);
                // The server is saved through the same GDAppInfo that loginDone reads with
                // getServer.
                GDAppInfo.getInstance().saveServer(GdServerActivity.this, server);
                mGDServerAction.handlerLogEvent(GDEventType.GD_EVENT_TYPE_SWITCH_SERVER, null);
                GDSDKTest.getIntance().handlerResult(2, JSON.toJSONString(server));
                finish();
            }
        });
        mGDServerAction = new GDServerAction(this);
        mGDServerAction.setActionListener(this);
        mGDServerAction.getServerList(map.get("userId"));
    }

    @Override
    public void onActionResult(int requestCode, Map<String, Object> map) {
        List<Server> list = (List<Server>) map.get("servers");
        // A reply without servers leaves the current list and adapter unchanged.
        if (list == null) {
            return;
        }
        // Cleared and refilled in place, so positions match the adapter built just below.
        servers.clear();
        servers.addAll(list);
        List<String> names = new ArrayList<String>();
        for (Server server : servers) {
            names.add(server.getServername());
        }
        gd_server_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
