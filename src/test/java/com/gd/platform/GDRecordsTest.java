/*
 * Checks how GDUserRecordDb stores login records, and the full logout done by GDApp.logoutSdk. The
 * logout test initialises FacebookSdk before setting an AccessToken. It also idles the main looper
 * before checking the Unity messages.
 */
package com.gd.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.gd.platform.app.GDApp;
import com.gd.platform.db.GDUserRecordDb;
import com.gd.platform.dto.GDUserRecordInfo;
import com.gd.sdk.GDLib;
import com.gd.sdk.dto.GDInfoUser;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;

public class GDRecordsTest extends GDTestBase {

    private static GDUserRecordInfo rec(String id, String name, int type, String session, String fb) {
        GDUserRecordInfo r = new GDUserRecordInfo();
        r.setUserId(id);
        r.setUserName(name);
        r.setUserLoginType(type);
        r.setUserSessionid(session);
        r.setFbUserID(fb);
        return r;
    }

    @Test
    public void userRecordsSaveUpdateQueryAndDelete() {
        GDUserRecordDb db = new GDUserRecordDb(app, false);
        db.save(rec("u1", "A", 1, "s1", "fb1"));
        db.save(rec("u2", "B", 2, "s2", null));
        // Saving u1/A again updates the existing row instead of adding one: the list stays at two
        // and the session becomes s3, but Facebook id fb1 is kept over fb9.
        db.save(rec("u1", "A", 3, "s3", "fb9"));
        List<GDUserRecordInfo> all = db.query();
        assertEquals(2, all.size());
        assertEquals("u2", all.get(0).getUserId());
        // A query record also matches on login type: type 3 finds u1, while type 1 finds nothing.
        GDUserRecordInfo a = db.query(rec("u1", "A", 3, null, null));
        assertEquals("s3", a.getUserSessionid());
        assertEquals("fb1", a.getFbUserID());
        assertNull(db.query(rec("u1", "A", 1, null, null)));
        // Deletion needs both id and name to match, and returns the number of rows removed.
        assertEquals(0, db.delete("u1", "B"));
        assertEquals(1, db.delete("u1", "A"));
        assertEquals(1, db.query().size());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsTheGameToLogin() {
        info.saveUserInfo(app, new GDInfoUser());
        FacebookSdk.sdkInitialize(app);
        AccessToken.setCurrentAccessToken(new AccessToken("t", "fb1"));
        UnityPlayer.messages.clear();
        GDApp.logoutSdk(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(info.getUserInfo(app));
        assertFalse(GDLib.getInstance().getConfigSP(app).isLoginFree());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(1, UnityPlayer.messages.size());
        assertTrue(UnityPlayer.messages.get(0)[2].contains("\"ReturnLogin\""));
    }
}
