/*
 * Covers GDLoginAction: guest login, Facebook login, and the warning and bound-account prompts
 * answered from the kept user. The login tests queue a JSON reply, run the action, then check the
 * form the mock API received and what GDAppInfo kept afterwards. They also check side effects,
 * such as a saved image or a cleared Facebook token, and the recorded analytics events.
 */
package com.gd.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.gd.platform.action.GDLoginAction;
import com.gd.platform.dto.GDBindingUserRecord;
import com.gd.platform.dto.GDUserRecordInfo;
import com.gd.sdk.dto.User;
import com.gd.utils.ResLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class GDLoginActionTest extends GDTestBase {

    @Test
    public void guestLoginKeepsTheGuestAndSavesItsAccountPicture() throws Exception {
        GDLoginAction action = new GDLoginAction(app);
        // currentType arrives as the string "2" and must surface as the int login type 2 on the
        // returned user.
        reply("{\"code\":1000,\"userid\":\"u1\",\"showname\":\"guest1\",\"currentType\":\"2\",\"sessionid\":\"s1\","
                + "\"token\":\"t1\",\"showid\":\"G77\",\"randomPwd\":\"pw9\",\"data\":[{\"type\":3,\"username\":\"a@b.c\"}]}");
        Map<String, Object> map = run(action, action::loginTrial);

        Map<String, String> form = sent();
        assertEquals("/gd/login/trial", form.get("path"));
        assertEquals("hl", form.get("gamecode"));
        assertEquals(info.getMachineID(app), form.get("machineid"));
        // The guest signature is the machine id, fixed text, the timestamp, then the salt.
        assertEquals(md5(form.get("machineid") + "hlgdandroid" + form.get("timestamp") + "SIGNATURE_SALT_PLACEHOLDER"),
                form.get("signature"));

        assertEquals(1000, map.get("code"));
        User user = (User) map.get("user");
        assertEquals("s1", user.getSessionId());
        assertEquals(2, user.getLoginType());
        assertEquals("guest1", info.getUserInfo(app).getShowname());
        assertEquals("u1", info.getUserRecords(app).get(0).getUserId());
        assertEquals("a@b.c", info.getUserBindingAccount(app, "u1").getUserEmailName());
        // A guest login also inserts an image into shared external storage, named from the reply's
        // showid: G77 gives Security_G77.png.
        ShadowContentResolver.InsertStatement saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        assertEquals("Security_G77.png", saved.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("gd_event_2", events());

        reply("{\"code\":2001}");
        map = run(action, action::loginTrial);
        // A failed login leaves nothing in the result except the code.
        assertEquals(1, map.size());
        assertEquals(2001, map.get("code"));
    }

    @Test
    public void facebookLoginSendsTheFacebookIdAndEndsTheSessionOnFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccessToken.setCurrentAccessToken(null);
        // With the current token cleared, the sign-in user set here supplies the Facebook id fb42.
        LoginManager.getInstance().setSignInUser("fb42", "tok");
        GDLoginAction action = new GDLoginAction(app);
        action.setActivity(activity);
        reply("{\"code\":1000,\"userid\":\"u2\",\"showname\":\"Fb User\",\"currentType\":\"1\",\"sessionid\":\"s2\",\"token\":\"t2\"}");
        Map<String, Object> map = run(action, action::loginFacebook);

        Map<String, String> form = sent();
        assertEquals("/gd/login/third", form.get("path"));
        assertEquals("fb42", form.get("thirdid"));
        // Here the Facebook id leads the signature and the machine id comes after the fixed text,
        // unlike the guest order.
        assertEquals(md5("fb42hlfbandroid" + form.get("machineid") + form.get("timestamp") + "SIGNATURE_SALT_PLACEHOLDER"),
                form.get("signature"));
        assertEquals("fb42", ((User) map.get("user")).getFbUserID());
        GDUserRecordInfo record = info.getUserRecords(app).get(0);
        // The Facebook id is kept against the saved user record.
        assertEquals("fb42", info.queryUserFBID(app, record));
        assertEquals("gd_event_3", events());

        reply("{\"code\":2001}");
        run(action, action::loginFacebook);
        // A rejected login (code 2001) must drop the Facebook token.
        assertNull(AccessToken.getCurrentAccessToken());

        // An HTTP 500 is also expected to drop the token. The listener still fires, so run()
        // returns.
        server.enqueue(new MockResponse().setResponseCode(500));
        run(action, action::loginFacebook);
        // This takes the request of the 2001 login, so the next call reads the one that was
        // answered with 500.
        sent();
        assertEquals("fb42", sent().get("thirdid"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void warningToastAndBoundListAnswerFromTheKeptUser() {
        GDLoginAction action = new GDLoginAction(app);
        List<String> toasts = new ArrayList<>();
        action.setEventListener(toasts::add);
        // With no kept user, the warning is shown.
        assertTrue(action.showWarningDialog());

        keepUser("u3", "g3", 2);
        User guest = new User();
        guest.setUserId("u3");
        guest.setLoginType(2);
        // A guest with no bound accounts has no list to show, and gets the trial-binding toast
        // through the event listener.
        assertNull(action.showBindingedDialog(app));
        action.showBindingToast(guest);
        assertEquals(ResLoader.getString(app, "gd_login_binding_msg_trial"), toasts.get(0));
        assertTrue(action.showWarningDialog());
        // A second consecutive call now answers false.
        assertFalse(action.showWarningDialog());

        GDBindingUserRecord bound = new GDBindingUserRecord();
        bound.setUserId("u3");
        bound.setUserPhoneName("0912");
        info.saveUserBindingAccount(app, 2, bound);
        // Once a phone is bound, no further toast is sent. The list then holds one entry typed
        // "phone" with the number as its value.
        action.showBindingToast(guest);
        assertEquals(1, toasts.size());
        List<Map<String, String>> list = action.showBindingedDialog(app);
        assertEquals("phone", list.get(0).get("type"));
        assertEquals("0912", list.get(0).get("value"));
        assertEquals(1, list.size());
    }
}
