/*
 * Tests the pay actions against the mock API. GDCoinAction replays Google Play purchases kept by
 * GDCoinUtil: a purchase without a GD order id goes to the miss endpoint, and one with an id goes
 * to the normal pay endpoint. A purchase whose send fails stays kept and is sent again after 30
 * seconds. GDTTZAction lists items, creates an order and pays with a BillItem. The @Before step
 * keeps user "1" and server S7, which supply the session and server code used in the requests.
 */
package com.gd.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.gd.platform.action.GDCoinAction;
import com.gd.platform.action.GDTTZAction;
import com.gd.platform.dto.GDGpPayItem;
import com.gd.platform.util.GDCoinUtil;
import com.gd.sdk.dto.Server;
import com.solnonia.pt.gamecashflow.model.BillItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import okhttp3.mockwebserver.MockResponse;
import org.junit.Test;

public class GDPayActionsTest extends GDTestBase {

    /**
     * Base64 of the platform-default bytes, used to build expected header and field values.
     */
    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    @Before
    public void keepUserAndServer() {
        keepUser("1", "one", 2);
        Server server = new Server();
        server.setServercode("S7");
        info.saveServer(app, server);
    }

    @Test
    public void keptPurchasesAreResentAndAFailedOneAgainAfter30s() throws Exception {
        // Template for a kept purchase; the last %s adds optional extra fields such as gdOrderId
        // and sv.
        String p = "{\"PurchaseState\":\"0\",\"OrderId\":\"gp%s\",\"OriginalJson\":\"o%s\",\"Sku\":\"sku%s\"%s}";
        GDCoinUtil.save(app, "gp1", String.format(p, 1, 1, 1, ""));
        GDCoinUtil.save(app, "gp2", String.format(p, 2, 2, 2, ",\"gdOrderId\":\"gd2\",\"sv\":\"S8\""));
        // Replies go out in queue order. The first request (gp1's) gets the 500 and gp2's gets the
        // first 1000; the last 1000 waits for the retry.
        server.enqueue(new MockResponse().setResponseCode(500));
        reply("{\"code\":1000}");
        reply("{\"code\":1000}");
        GDCoinAction action = new GDCoinAction(app);
        List<Integer> ids = new ArrayList<>();
        action.setActionListener((id, map) -> ids.add(id));
        action.start();
        // Each finished send, failed or not, reaches the listener once, so two ids mean both kept
        // purchases were tried.
        loopUntil(() -> ids.size() == 2);

        Map<String, String> miss = sent();
        assertEquals("/gd/pay/googleplay/miss", miss.get("path"));
        assertEquals("s-1", miss.get("sessionid"));
        assertEquals("sku1", miss.get("productid"));
        assertEquals("1", miss.get("sdkStatus"));
        // gp1 has no sv of its own, so the kept server code S7 goes into the authorization value.
        assertEquals(b64("hl:S7:1.0:android:googleplay"), miss.get("authorization"));
        Map<String, String> pay = sent();
        assertEquals("/gd/pay/googleplay", pay.get("path"));
        assertEquals("gd2", pay.get("gdOrderid"));
        assertEquals(b64("o2"), pay.get("sdkOriginal"));
        // gp2's own sv, S8, replaces the kept server code.
        assertEquals(b64("hl:S8:1.0:android:googleplay"), pay.get("authorization"));
        // Only the failed purchase remains kept.
        assertEquals("gp1", GDCoinUtil.get(app).get(0).getGpOrderId());

        // Advancing the main looper by 30 seconds fires the retry of gp1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        loopUntil(() -> ids.size() == 3);
        assertEquals("sku1", sent().get("productid"));
        assertTrue(GDCoinUtil.get(app).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dayPayListsItemsOrdersAndPays() throws Exception {
        GDTTZAction action = new GDTTZAction(app);
        reply("{\"code\":1000,\"data\":[{\"itemid\":\"i1\"}]}");
        Map<String, Object> map = run(action, () -> action.getTTZItemList("S7", "r1"));
        Map<String, String> form = sent();
        assertEquals("/gd/pay/items", form.get("path"));
        // The item-list signature is session, token, game code, server and version, then the
        // language, fixed text and the timestamp.
        assertEquals(md5("s-1t-1hlS71.0" + form.get("language") + "googleplayandroidtiantianzuan" + form.get("timestamp")
                + "YOUR_SIGN_KEY"), form.get("signature"));
        assertEquals("i1", ((List<GDGpPayItem>) map.get("items")).get(0).getItemid());

        reply("{\"code\":1000,\"gdOrderid\":\"gd9\"}");
        // The reply field gdOrderid is returned under the key gdOrderId.
        assertEquals("gd9", run(action, () -> action.getOrder("r1", "S7", "i1")).get("gdOrderId"));
        assertEquals("i1", sent().get("itemid"));

        Bundle bill = new Bundle();
        bill.putString(BillItem.EXTRA_INFO, "gd9");
        bill.putString(BillItem.TRANS_NO, "tr1");
        reply("{\"code\":1000,\"epoint\":300}");
        map = run(action, () -> action.pay(new BillItem(bill), "S7"));
        form = sent();
        assertEquals("/gd/pay/ttz/pay", form.get("path"));
        assertEquals("gd9", form.get("gdOrderid"));
        // backParams is Base64 JSON that carries the BillItem's transaction number.
        assertTrue(new String(Base64.getDecoder().decode(form.get("backParams"))).contains("\"transNo\":\"tr1\""));
        assertEquals(JSON.parseObject("{\"point\":300,\"state\":true}"), JSON.parseObject((String) map.get("result")));
        reply("{\"code\":3001,\"epoint\":300}");
        map = run(action, () -> action.pay(new BillItem(bill), "S7"));
        // Code 3001 gives point 0 and state false, even though the reply carries epoint 300.
        assertEquals(JSON.parseObject("{\"point\":0,\"state\":false}"), JSON.parseObject((String) map.get("result")));
        // Consumes the failed pay's request so that the next sent() reads pay4miss.
        sent();

        reply("{\"code\":1000}");
        run(action, () -> action.pay4miss("gd9", "S7"));
        form = sent();
        assertEquals("/gd/pay/ttz/pay4miss", form.get("path"));
        assertEquals("s-1", form.get("sessionid"));
    }
}
