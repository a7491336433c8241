/*
 * Exercises three account actions against the mock API: quick login for a kept user, binding
 * e-mail, phone and Facebook to a kept guest, and naming a guest account by e-mail or phone. Each
 * step queues a reply, runs the call through run(), then reads the request with sent() to check
 * its path, form fields and MD5 signature. Results are read back from GDAppInfo storage and from
 * the analytics event names recorded during the test.
 */
package com.gd.platform;

import static org.junit.Assert.*;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.gd.platform.action.GDLoginBindingAction;
import com.gd.platform.action.GDLoginFreeAction;
import com.gd.platform.action.GDTrialBindingAction;
import com.gd.platform.dto.GDBindingUserRecord;
import com.gd.platform.dto.GDUserRecordInfo;
import com.gd.sdk.dto.User;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GDAccountActionsTest extends GDTestBase {

    @Test
    public void quickLoginKeepsTheUserAndDropsAnExpiredAccount() throws Exception {
        GDLoginFreeAction action = new GDLoginFreeAction(app);
        // No user is kept yet, so quick login is off and there is no name.
        assertFalse(action.isFreeLogin());
        assertNull(action.getLoginName());
        keepUser("u9", "Fb Nine", 1);
        assertTrue(action.isFreeLogin());
        assertEquals("Fb Nine", action.getLoginName());
        GDUserRecordInfo record = new GDUserRecordInfo();
        record.setUserId("u9");
        record.setUserName("Fb Nine");
        record.setUserLoginType(1);
        // The reply below carries no Facebook id, so the fbUserID found on the returned user has
        // to come from this saved record.
        record.setFbUserID("fb9");
        info.saveUserRecord(app, record);

        reply("{\"code\":1000,\"userid\":\"u9\",\"currentType\":1,\"sessionid\":\"s10\",\"token\":\"t10\"}");
        Map<String, Object> map = run(action, () -> action.freeLogin("s-u9", "1", "Fb Nine", "u9", false));
        Map<String, String> form = sent();
        assertEquals("/gd/login/free", form.get("path"));
        // The signature is expected over the session argument, "hl", the machine id, the type
        // argument "1", the timestamp and then the key, in that order.
        assertEquals(md5("s-u9hl" + form.get("machineid") + "1" + form.get("timestamp") + "YOUR_SIGN_KEY"), form.get("signature"));
        assertEquals("fb9", ((User) map.get("user")).getFbUserID());
        // The new session s10 replaces s-u9 both in the kept user and in the saved record.
        assertEquals("s10", info.getUserInfo(app).getSessionid());
        assertEquals("s10", info.getUserRecords(app).get(0).getUserSessionid());
        assertEquals("gd_event_4", events());

        HashMap<String, Object> expired = new HashMap<>();
        // Code 1006 hands this listener a map holding the expired user's id and turns quick login
        // off. That same map is then enough to delete the saved record.
        action.setOnLoginFreeTokenInvalidListener(expired::putAll);
        reply("{\"code\":1006}");
        run(action, () -> action.freeLogin("s10", "1", "Fb Nine", "u9", false));
        assertEquals("u9", expired.get("userId"));
        assertFalse(action.isFreeLogin());
        action.deleteUserRecord(expired);
        assertTrue(info.getUserRecords(app).isEmpty());
    }

    @Test
    public void bindingMergesTheBoundAccountsIntoTheRecord() throws Exception {
        keepUser("u5", "guest5", 2);
        GDLoginBindingAction action = new GDLoginBindingAction(app);
        reply("{\"code\":1000,\"userid\":\"u5\",\"currentType\":2,\"data\":[{\"type\":3,\"username\":\"e@x.y\"}]}");
        run(action, () -> action.bindingEmail("e@x.y", "pw"));
        Map<String, String> form = sent();
        assertEquals("/gd/binding/email", form.get("path"));
        // The binding signature chains session s-u5, token t-u5, the machine id, fixed text, the
        // e-mail and the kept show name guest5. The password is not part of it.
        assertEquals(md5("s-u5t-u5" + form.get("machineid") + "hlgdandroide@x.yguest5" + form.get("timestamp") + "YOUR_SIGN_KEY"),
                form.get("signature"));

        reply("{\"code\":1000,\"userid\":\"u5\",\"currentType\":2,\"data\":[{\"type\":4,\"username\":\"0912\"}]}");
        run(action, () -> action.bindingPhone("0912", "pw", "4321"));
        form = sent();
        assertEquals("4321", form.get("smscode"));
        // For phone binding, the SMS code is appended after the show name.
        assertEquals(md5("s-u5t-u5" + form.get("machineid") + "hlgdandroid0912guest54321" + form.get("timestamp") + "YOUR_SIGN_KEY"),
                form.get("signature"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccessToken.setCurrentAccessToken(null);
        LoginManager.getInstance().setSignInUser("fb5", "tok");
        reply("{\"code\":1000,\"userid\":\"u5\",\"currentType\":2,\"data\":[{\"type\":5,\"username\":\"Five\"},{\"type\":3,\"username\":\"e2@x.y\"}]}");
        run(action, () -> action.turn2Facebook(activity));
        assertEquals("fb5", sent().get("fbid"));

        reply("{\"code\":2003}");
        run(action, () -> action.bindingEmail("f@x.y", "pw"));
        GDBindingUserRecord bound = info.getUserBindingAccount(app, "u5");
        assertEquals("e2@x.y", bound.getUserEmailName());
        assertEquals(3, bound.getUserTypeEmail());
        assertEquals("0912", bound.getUserPhoneName());
        assertEquals(4, bound.getUserTypePhone());
        assertEquals("Five", bound.getUserFacebookName());
        // The test makes four binding calls, but only three events are expected.
        assertEquals("gd_event_10 gd_event_9 gd_event_26", events());
    }

    @Test
    public void guestRecoveryNamesTheAccount() throws Exception {
        GDTrialBindingAction action = new GDTrialBindingAction(app);
        reply("{\"code\":1000}");
        Map<String, Object> map = run(action, () -> action.trialBindingEmail("G1", "g@x.y", "pw", "r1"));
        Map<String, String> form = sent();
        assertEquals("/gd/trial/binding/email", form.get("path"));
        // The guest id G1 takes the place of session and token at the head of the signature, and
        // the recovery code r1 follows the e-mail.
        assertEquals(md5("G1" + form.get("machineid") + "hlgdg@x.yr1" + form.get("timestamp") + "YOUR_SIGN_KEY"), form.get("signature"));
        assertEquals("g@x.y", map.get("username"));

        // Code 2009 still returns the entered name, while 2002 returns none. Only one event is
        // expected across all three calls.
        reply("{\"code\":2009}");
        map = run(action, () -> action.trialBindingPhone("G1", "0933", "pw", "r1", "55"));
        assertEquals("55", sent().get("smscode"));
        assertEquals("0933", map.get("username"));
        reply("{\"code\":2002}");
        map = run(action, () -> action.trialBindingPhone("G1", "0933", "pw", "r1", "55"));
        assertNull(map.get("username"));
        assertEquals("gd_event_7", events());
    }
}
