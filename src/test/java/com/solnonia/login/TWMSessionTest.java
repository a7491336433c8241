/*
 * Exercises the login session against a local HTTPS mock server. setUp points the session's
 * staging address at that server through app metadata, resets a static context field, clears the
 * SSO and Facebook sign-ins, and builds a host activity. The dispatcher answers each path from
 * replies, or with a bare success body when none is set, and every callback becomes a line in
 * events, which next takes in order. Tests seed the token, auth-code and user caches with cache,
 * make a staging session with session, and then follow started screens with opened and request
 * bodies with sent.
 */
package com.solnonia.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.facebook.login.LoginManager;
import com.solnonia.android.ssoutil.TWMAuth;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.AccessToken;
import com.solnonia.login.model.AuthCode;
import com.solnonia.login.model.TWMLoginData;
import com.solnonia.login.model.UserInfo;
import com.solnonia.login.operator.AuthCodeCachingOperator;
import com.solnonia.login.operator.TokenCachingOperator;
import com.solnonia.login.operator.UserInfoCachingOperator;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TWMSessionTest {
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000; cache adds it to now for a live
     * entry, while a negative lifetime such as -1000 makes an entry already expired.
     */
    static final long DAY = 24L * 3600 * 1000;
    final MockWebServer server = new MockWebServer();
    /**
     * Replies keyed by encoded path, such as "/startLogin"; a path with no entry gets the default
     * success body.
     */
    final Map<String, String> replies = new HashMap<>();
    /**
     * Synchronized because next polls and removes entries while callbacks add them.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * The login data from the most recent onComplete, read after next returns "complete".
     */
    TWMLoginData data;
    Activity host;

    /**
     * Turns every callback into one line, e.g. "error 2 desc", so tests can compare exact strings
     * in arrival order.
     */
    final LoginCallback rec = new LoginCallback() {
        public void onComplete(TWMLoginData d) { data = d; events.add("complete " + d.getRetCode()); }
        public void onError(int type, String desc, Throwable t) { events.add("error " + type + " " + desc); }
        public void onLogout(int code) { events.add("logout " + code); }
    };

    @Before
    public void setUp() throws Exception {
        // A self-signed certificate for localhost, so the session's staging connections can reach
        // the server over HTTPS.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                String body = replies.get(r.getRequestUrl().encodedPath());
                // Any unlisted path, including the root, gets {"returnCode":"0000"}.
                return new MockResponse().setBody(body == null ? "{\"returnCode\":\"0000\"}" : body);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The staging server URL is read from app metadata, so pointing it at "localhost:port"
        // routes every staging request to the mock server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(TWMSession.STAGING_SERVER_URL_PROPERTY, "localhost:" + server.getPort());
        // The static context is nulled by reflection so that no test inherits what an earlier
        // session stored there.
        Field f = TWMSession.class.getDeclaredField("staticContext");
        f.setAccessible(true);
        f.set(null, null);
        // Both sign-ins are cleared, so only a test that sets one gets an SSO or Facebook user.
        TWMAuth.setSignInUser(null, null);
        LoginManager.getInstance().setSignInUser(null, null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Every session is put in staging and registered as active; a second call builds a new session
     * that reads the same caches, which is how tests check what persisted.
     */
    TWMSession session() {
        TWMSession s = new TWMSession(host);
        s.setStaging(true);
        TWMSession.setActiveSession(s);
        return s;
    }

    /**
     * The token is always saved, with its lifetime counted from now; codeLife 0 skips the auth
     * code, and a null userId skips the user info.
     */
    void cache(IdentityType type, long tokenLife, long codeLife, String userId) {
        long now = System.currentTimeMillis();
        new TokenCachingOperator(host).save(new AccessToken("tok", new Date(now + tokenLife), type, null).toCacheBundle());
        if (codeLife != 0) new AuthCodeCachingOperator(host).save(new AuthCode("AC", new Date(now + codeLife)).toCacheBundle());
        if (userId != null) new UserInfoCachingOperator(host).save(new UserInfo(userId, "Amy", "I1").toCacheBundle());
    }

    /**
     * Polls every 2 ms and idles the main looper between checks so posted callbacks run; the
     * assertion fails once 8 seconds have passed.
     */
    void until(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for the first event and removes it, so successive calls walk the events in arrival
     * order.
     */
    String next() throws Exception {
        until(() -> !events.isEmpty());
        return events.remove(0);
    }

    /**
     * Waits until the host starts an activity for a result, checks its class and request code, and
     * returns its intent so the test can build that screen.
     */
    Intent opened(Class<?> activity, RequestCode code) throws Exception {
        until(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(activity.getName(), started.intent.getComponent().getClassName());
        assertEquals(code.getRequestCode(), started.requestCode);
        return started.intent;
    }

    /**
     * Takes the next recorded request, within 5 seconds, checks that it is a POST to the given
     * path, and parses its body as JSON.
     */
    JSONObject sent(String path) throws Exception {
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /" + path, r.getMethod() + " " + r.getRequestUrl().encodedPath());
        return new JSONObject(r.getBody().readUtf8());
    }

    @Test
    public void ssoLoginSendsStartLoginAndCachesTheAuthCode() throws Exception {
        // The default socket factory is recorded here so the end of the test can show that staging
        // left it unchanged.
        javax.net.ssl.SSLSocketFactory sockets = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
        TWMSession s = session();
        TWMAuth.setSignInUser("sub1", "sso-token");
        // userStatus 2 in a success reply is the case that completes the login directly.
        replies.put("/startLogin", "{\"returnCode\":\"0000\",\"userStatus\":\"2\",\"userId\":\"U1\",\"userName\":\"Amy\",\"identityId\":\"I1\",\"authCode\":\"AC9\",\"isFirstTime\":true}");
        // With nothing cached, login returns null and opens the login menu instead.
        assertNull(s.login(host, rec));
        LoginActivity menu = Robolectric.buildActivity(LoginActivity.class, opened(LoginActivity.class, RequestCode.LOGIN)).setup().get();
        // The SSO button sends startLogin with the SSO token and the TWM identity type.
        menu.ssoButton.performClick();
        assertEquals("complete 0", next());
        assertTrue(menu.isFinishing());
        // The request is read only after completion; the recorded requests come back in the order
        // they were sent.
        JSONObject body = sent("startLogin");
        assertEquals("sso-token", body.getString("token"));
        assertEquals("TWM", body.getString("identityType"));
        assertEquals("login", body.getString("channel"));
        assertTrue(body.has("authCode") && body.has("userId") && body.has("identityId"));
        assertEquals("U1", data.getUserId());
        assertEquals("AC9", data.getAuthCode());
        assertTrue(data.isFirstTime());

        // kept across sessions: a new session returns the data at once, without a request
        TWMSession again = session();
        // The cached data comes back as the return value and is also reported through onComplete,
        // this time with isFirstTime false.
        TWMLoginData cached = again.login(host, rec);
        assertEquals("AC9", cached.getAuthCode());
        assertEquals(IdentityType.TWM, cached.getIdentityType());
        assertEquals("complete 0", next());
        assertFalse(data.isFirstTime());
        // One request in total, so the second login never reached the server.
        assertEquals(1, server.getRequestCount());
        // staging trusts the test server on its own connections only
        assertSame(sockets, javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void startLoginStatusesAndAPendingLogin() throws Exception {
        // A TWM token alone, valid for a day, lets each login post startLogin without opening the
        // menu.
        cache(IdentityType.TWM, DAY, 0, null);
        TWMSession s = session();
        // Statuses 0 and 3 each have their own description, and an unknown status such as 7 gets
        // the generic one.
        String[][] cases = {{"0", "會員已停用!"}, {"3", "認證失敗"}, {"7", "不知名錯誤!"}};
        for (String[] c : cases) {
            // returnCode 0000 marks the reply a success; the userStatus alone decides the error.
            replies.put("/startLogin", "{\"returnCode\":\"0000\",\"userStatus\":\"" + c[0] + "\",\"userId\":null,\"userName\":\"\",\"identityId\":\"\"}");
            s.login(host, rec);
            assertEquals("error 2 " + c[1], next());
        }
        final List<String> second = new ArrayList<>();
        // The second login is refused while this first one is still pending. The refusal reaches
        // rec, the first caller's callback, and the second callback hears nothing.
        s.login(host, rec);
        s.login(host, new LoginCallback() {
            public void onComplete(TWMLoginData d) { second.add("complete"); }
            public void onError(int type, String desc, Throwable t) { second.add(desc); }
            public void onLogout(int code) { second.add("logout"); }
        });
        assertEquals("error 2 進行登入操作中", next());
        // The fourth request is the pending first login's startLogin, which still goes out.
        until(() -> server.getRequestCount() == 4);
        assertTrue(second.isEmpty());
    }

    @Test
    public void facebookLoginEntersPhoneAndSmsCode() throws Exception {
        TWMSession s = session();
        LoginManager.getInstance().setSignInUser("fb1", "fb-token");
        // userStatus 1 leads to the phone entry screen, carrying userName as an extra.
        replies.put("/startLogin", "{\"returnCode\":\"0000\",\"userStatus\":\"1\",\"userId\":null,\"userName\":\"Amy\",\"identityId\":\"F1\"}");
        replies.put("/verifySms", "{\"returnCode\":\"0000\",\"authCode\":\"AC5\",\"userId\":\"U5\"}");
        s.login(host, rec);
        Robolectric.buildActivity(LoginActivity.class, opened(LoginActivity.class, RequestCode.LOGIN)).setup().get()
                .facebookButton.performClick();
        // The phone screen is started from the host, not from the menu, so opened finds it there.
        Intent intent = opened(EntryPhoneActivity.class, RequestCode.ENTRY_PHONE);
        assertEquals("Amy", intent.getStringExtra("userName"));
        JSONObject body = sent("startLogin");
        assertEquals("fb-token", body.getString("token"));
        assertEquals("FB", body.getString("identityType"));

        EntryPhoneActivity phone = Robolectric.buildActivity(EntryPhoneActivity.class, intent).setup().get();
        phone.inputView.setText("0912345678");
        phone.sendButton.performClick();
        VerifySmsActivity sms = Robolectric.buildActivity(VerifySmsActivity.class,
                opened(VerifySmsActivity.class, RequestCode.VERIFY_SMS)).setup().get();
        // The phone number typed into the input is posted as phone to entryPhone.
        assertEquals("0912345678", sent("entryPhone").getString("phone"));
        sms.inputView.setText("1234");
        sms.sendButton.performClick();
        assertEquals("complete 0", next());
        // userId U5 and authCode AC5 come from the verifySms reply, since startLogin returned no
        // userId.
        assertEquals("1234", sent("verifySms").getString("verifyCode"));
        assertEquals("U5", data.getUserId());
        assertEquals("AC5", data.getAuthCode());
        assertEquals(IdentityType.FB, data.getIdentityType());
        // A new session reads the login back from the caches.
        assertTrue(session().isLogin());
    }

    @Test
    public void verifyCodeChecksTheAuthCode() throws Exception {
        session().verifyCode(host, rec);  // nothing cached: the login flow runs
        opened(LoginActivity.class, RequestCode.LOGIN);
        // No request is sent when nothing is cached.
        assertEquals(0, server.getRequestCount());

        // An FB token, an auth code and user U1, all valid for a day.
        cache(IdentityType.FB, DAY, DAY, "U1");
        TWMSession s = session();
        replies.put("/verifyAuthCode", "{\"returnCode\":\"0000\",\"isAuthenticated\":\"Y\"}");
        s.verifyCode(host, rec);
        assertEquals("complete 0", next());
        // The cached code AC is the one sent for checking.
        assertEquals("AC", sent("verifyAuthCode").getString("authCode"));

        // isAuthenticated N drops the access token, keeps the user id as verifyUserId on the
        // pending request, and reopens the menu without a callback.
        replies.put("/verifyAuthCode", "{\"returnCode\":\"0000\",\"isAuthenticated\":\"N\"}");
        s.verifyCode(host, rec);
        opened(LoginActivity.class, RequestCode.LOGIN);
        assertEquals("", s.getAccessToken());
        assertEquals("U1", s.getPendingARequest().getVerifyUserId());
        assertTrue(events.isEmpty());

        cache(IdentityType.FB, DAY, DAY, "U1");
        s = session();
        // With forceLogout Y the auth code is cleared as well, and the session no longer counts as
        // logged in.
        replies.put("/verifyAuthCode", "{\"returnCode\":\"0000\",\"isAuthenticated\":\"N\",\"forceLogout\":\"Y\"}");
        s.verifyCode(host, rec);
        opened(LoginActivity.class, RequestCode.LOGIN);
        assertEquals("", s.getAuthCode());
        assertFalse(s.isLogin());
        assertTrue(events.isEmpty());
    }

    @Test
    public void logOutClearsEachIdentity() throws Exception {
        // A facebook.com cookie that an FB logout is expected to remove.
        CookieManager.getInstance().setCookie("facebook.com", "c_user=1");
        cache(IdentityType.FB, DAY, DAY, "U1");
        TWMSession s = session();
        // Logout posts the cached userId and token.
        s.logOut(host, rec);
        assertEquals("logout 0", next());
        JSONObject body = sent("logout");
        assertEquals("U1", body.getString("userId"));
        assertEquals("tok", body.getString("token"));
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie("facebook.com")).contains("c_user=1"));
        assertFalse(session().isLogin());

        // Logging out with no identity still reports 0 but sends no request: the next recorded
        // logout carries U2.
        session().logOut(host, rec);  // NONE
        assertEquals("logout 0", next());

        cache(IdentityType.TWM, DAY, DAY, "U2");
        s = session();
        s.logOut(host, rec);
        assertEquals("logout 0", next());
        // After a TWM logout the identity is NONE, and a new session finds no token.
        assertEquals(IdentityType.NONE, s.getIdentityType());
        assertEquals("", session().getAccessToken());
        assertEquals("U2", sent("logout").getString("userId"));
    }

    @Test
    public void requestErrors() throws Exception {
        cache(IdentityType.TWM, DAY, 0, "U1");
        TWMSession s = session();
        // A request with no behavior issues a GET to the server root, and executeAndWait returns
        // the raw body.
        Request plain = new Request(s, "localhost:" + server.getPort());  // no behavior: the server's root
        plain.setStaging(true);
        assertEquals("{\"returnCode\":\"0000\"}", plain.executeAndWait().getRawResponse());
        RecordedRequest root = server.takeRequest();
        assertEquals("GET /", root.getMethod() + " " + root.getRequestUrl().encodedPath());
        // A body that is JSON but not an object, "[1]", is reported as a format error.
        replies.put("/startLogin", "[1]");
        s.login(host, rec);
        assertEquals("error 2 伺服器回傳格式錯誤", next());
        // For returnCode 1003 the error text comes from returnDesc, and the cached token survives.
        replies.put("/startLogin", "{\"returnCode\":\"1003\",\"returnDesc\":\"參數錯誤\"}");
        s.login(host, rec);
        assertEquals("error 2 參數錯誤", next());
        assertEquals("tok", s.getAccessToken());
        // For returnCode 1002 the session is logged out, but no onLogout event is sent.
        replies.put("/startLogin", "{\"returnCode\":\"1002\",\"returnDesc\":\"非法使用者\"}");
        s.login(host, rec);
        assertEquals("error 2 非法使用者", next());
        assertEquals("", session().getAccessToken());  // logged out, without onLogout
        // A fresh FB token; then the server is shut down, so the connection fails and reports the
        // SOCKET_TIME_OUT message.
        cache(IdentityType.FB, DAY, 0, null);
        s = session();
        server.shutdown();
        s.login(host, rec);
        assertEquals("error 2 " + ErrMsg.SOCKET_TIME_OUT, next());
        // The failed connection produced exactly one event.
        assertTrue(events.isEmpty());
    }

    @Test
    public void cachesExpire() throws Exception {
        cache(IdentityType.TWM, -1000, DAY, "U1");  // expired token takes the code along
        TWMSession s = session();
        // An expired token clears both caches on load, so the token and the code read as empty.
        assertEquals("", s.getAccessToken());
        assertEquals("", s.getAuthCode());
        assertFalse(TokenCachingOperator.hasInformation(new TokenCachingOperator(host).load()));
        assertFalse(AuthCodeCachingOperator.hasInformation(new AuthCodeCachingOperator(host).load()));
        // When only the code has expired, the token is kept and only the code cache is cleared.
        cache(IdentityType.TWM, DAY, -1000, "U1");
        s = session();
        assertEquals("tok", s.getAccessToken());
        assertEquals("", s.getAuthCode());
        assertFalse(AuthCodeCachingOperator.hasInformation(new AuthCodeCachingOperator(host).load()));
    }
}
