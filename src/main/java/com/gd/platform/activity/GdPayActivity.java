/*
 * Runs a web payment in steps driven by GDTTZAction results. getTTZItemList fills the list (405).
 * A row tap asks getOrder for an order (801), and the order id opens GameCashWebDialog. The
 * dialog's onComplete passes the bill to pay, whose result (802) ends the activity. end sends a
 * string with type 3 and finishes. The dialog's fail, error and unknown callbacks end with FAILED;
 * its sign-in, transaction-number and pay-type callbacks are only logged.
 */
package com.gd.platform.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gd.platform.action.GDTTZAction;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.constant.GDEventType;
import com.gd.platform.dto.GDGpPayItem;
import com.gd.platform.listener.GDActionListener;
import com.gd.platform.test.GDSDKTest;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDLog;
import com.gd.platform.view.GDBaseView;
import com.gd.sdk.GDSDK;
import com.gd.sdk.dto.GDInfoUser;
import com.gd.utils.ResLoader;
import com.solnonia.pt.gamecashflow.GameCashWebDialog;
import com.solnonia.pt.gamecashflow.exception.GameCashException;
import com.solnonia.pt.gamecashflow.model.BillItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Web pay: the item list of the GD API, an order for the picked item, the pay page
 * (GameCashWebDialog), then the payment confirmed with the GD API (GDSDKTest type 3).
 */
public class GdPayActivity extends Activity implements GDActionListener, GameCashWebDialog.OnCompleteListener {

    /** Manifest meta-data: the host of the web pay page. */
    public static final String META_PAY_HOST = "GD_PAY_HOST";
    /** The pay page's path on that host. */
    public static final String PAY_PATH = "payment/pay";
    /**
     * The reply sent on every failure path: a JSON object with state false and point 0.
     */
    private static final String FAILED = "{\"state\":false,\"point\":0}";

    private ListView gd_pay_list;
    private GDTTZAction mGDTTZAction;
    private String serverCode;
    private String roleId;
    /**
     * Replaced whole by each 405 result. A tapped position indexes this list, so it must stay in
     * the same order as the adapter's names.
     */
    private List<GDGpPayItem> items = new ArrayList<GDGpPayItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLoader.getLayout(this, "gd_pay"));
        GDBaseView.bindViews(this, getWindow().getDecorView());
        HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("PROXY_INTENT_DATA");
        serverCode = data.get("serverCode");
        roleId = data.get("roleId");
        // When the game passes no roleId, the kept role name of the current user is used. With no
        // stored user, roleId stays null.
        if (roleId == null) {
            GDInfoUser user = GDAppInfo.getInstance().getUserInfo(this);
            roleId = user == null ? null : GDSDK.getRole(this, user.getUserid()).get("roleName");
        }
        // The listener reads mGDTTZAction, which is assigned below, before any item list exists to
        // tap.
        gd_pay_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mGDTTZAction.handlerLogEvent(GDEventType.GD_EVENT_TYPE_PURCHASE_ITEM, null);
                mGDTTZAction.getOrder(roleId, serverCode, items.get(position).getItemid());
            }
        });
        mGDTTZAction = new GDTTZAction(this);
        mGDTTZAction.setActionListener(this);
        // The open-pay event is logged before the item list is requested.
        mGDTTZAction.handlerLogEvent(GDEventType.GD_EVENT_TYPE_OPEN_PAY, null);
        mGDTTZAction.getTTZItemList(serverCode, roleId);
    }

    @Override
    public void onActionResult(int requestCode, Map<String, Object> map) {
        if (requestCode == 405 && map.get("items") != null) {
            items = (List<GDGpPayItem>) map.get("items");
            List<String> names = new ArrayList<String>();
            for (GDGpPayItem item : items) {
                // Each row reads the name, a space, then the price, for example "Gems 0.99".
                names.add(item.getItemname() + " " + item.getPrice());
            }
            gd_pay_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        } else if (requestCode == 801 && map.get("gdOrderId") != null && ((String) map.get("gdOrderId")).length() > 0) {
            Bundle params = new Bundle();
            // These keys go to the pay page exactly as written, including the lower-case gdOrderid
            // spelling.
            params.putString("gdOrderid", (String) map.get("gdOrderId"));
            params.putString("gamecode", GDAppInfo.getInstance().getGameCode(this));
            params.putString("servercode", serverCode);
            // The page host comes from the manifest meta-data GD_PAY_HOST, and the path is
            // PAY_PATH.
            new GameCashWebDialog(this, GDConfig.getMetaData(this, META_PAY_HOST), PAY_PATH, params, true,
                    GameCashWebDialog.DEFAULT_THEME, this).show();
        } else if (requestCode == 802) {
            Object result = map.get("result");
            // A 802 reply without a result is treated as failure.
            end(result != null ? (String) result : FAILED);
        }
    }

    private void end(String result) {
        GDSDKTest.getIntance().handlerResult(3, result);
        finish();
    }

    @Override
    public void onComplete(Bundle values) {
        // The dialog's values are wrapped in a BillItem and confirmed together with the server
        // code; the answer comes back as 802.
        mGDTTZAction.pay(new BillItem(values), serverCode);
    }

    @Override
    public void onFail() {
        end(FAILED);
    }

    @Override
    public void onError(GameCashException e) {
        end(FAILED);
    }

    @Override
    public void onUnknown() {
        end(FAILED);
    }

    @Override
    public void onLogin() {
        // Only logged; this and the two callbacks below leave the activity open.
        GDLog.log("pay page asks to sign in");
    }

    @Override
    public void onTransNoGet(Bundle values) {
        GDLog.log("pay page trans no " + values);
    }

    @Override
    public void onPayTypeGet(String type) {
        GDLog.log("pay page pay type " + type);
    }
}
