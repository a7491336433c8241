/*
 * Shared Robolectric base for the GD platform tests. Before each test it starts a fresh
 * MockWebServer, writes the server's URL into the app's GD_API_URL meta-data and clears the
 * recorded AppsFlyer events; after each test it shuts the server down. Tests queue replies with
 * reply(), call an action through run(), which waits on the action's listener, then read what was
 * posted with sent(). Replies and requests are matched in queue order.
 */
package com.gd.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.gd.platform.action.GDAction;
import com.gd.platform.app.GDAppInfo;
import com.gd.sdk.dto.GDInfoUser;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GD API is a local MockWebServer that the manifest setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class GDTestBase {
    protected MockWebServer server = new MockWebServer();
    protected Application app;
    /**
     * The GDAppInfo singleton, shared across tests; keepUser writes the kept user into it.
     */
    protected final GDAppInfo info = GDAppInfo.getInstance();

    @Before
    public void startApi() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        // Tests build their actions only after this step runs, so their requests go to this
        // server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("GD_API_URL", server.url("/gd/").toString());
        AppsFlyerLib.events.clear();
    }

    @After
    public void stopApi() throws Exception {
        server.shutdown();
    }

    protected void keepUser(String id, String name, int type) {
        GDInfoUser user = new GDInfoUser();
        user.setUserid(id);
        user.setShowname(name);
        user.setLoginType(type);
        // Session and token are derived from the id: user "u5" gets s-u5 and t-u5, as the expected
        // signatures assume.
        user.setSessionid("s-" + id);
        user.setToken("t-" + id);
        info.saveUserInfo(app, user);
    }

    protected void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** Runs the call and waits (bounded) until the action's listener hears of its request. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> run(GDAction action, Runnable call) throws Exception {
        final Map<String, Object>[] result = new Map[1];
        // Replaces the action's listener, so any listener set earlier on the same action is lost
        // during the call.
        action.setActionListener((id, map) -> result[0] = map);
        call.run();
        loopUntil(() -> result[0] != null);
        return result[0];
    }

    protected void loopUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Polls done, running pending main-looper tasks and sleeping 5 ms between checks. The
        // assertion fails the test once 10 seconds have passed.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The next request the API got: its path and form fields (path under "path"). */
    protected Map<String, String> sent() throws Exception {
        // Waits up to 5 seconds for the next request in arrival order, so every call consumes one
        // request even when the test ignores it.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        Map<String, String> form = new HashMap<>();
        form.put("path", request.getPath());
        for (String pair : request.getBody().readUtf8().split("&")) {
            // Splits at the first '=' only, then URL-decodes both halves: "k=a%2Bb" gives k →
            // "a+b".
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    protected static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // %032x pads to 32 hex digits, keeping the leading zeros that BigInteger drops.
        return String.format("%032x", new BigInteger(1, d));
    }

    protected static String events() {
        StringBuilder names = new StringBuilder();
        for (Object[] e : AppsFlyerLib.events) {
            // Only the event name, element 0, is kept. Names are joined with spaces in recording
            // order, e.g. "gd_event_10 gd_event_9".
            names.append(e[0]).append(' ');
        }
        return names.toString().trim();
    }
}
