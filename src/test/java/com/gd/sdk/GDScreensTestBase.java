package com.gd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fendaria.game.hl.MainActivity;
import com.gd.platform.GDTestBase;
import com.gd.platform.app.GDAppInfo;
import com.gd.sdk.dto.GDInfoUser;
import com.gd.sdk.dto.Server;
import com.gd.utils.ResLoader;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The game started as Unity starts it, the GD screens it opens, and what the game receives. */
public abstract class GDScreensTestBase extends GDTestBase {
    protected MainActivity main;

    /** Starts the game on a device where the app asks for these permissions (else INTERNET). */
    protected void startGame(String... permissions) {
        if (permissions.length == 0) {
            permissions = new String[]{android.Manifest.permission.INTERNET};
        }
        UnityPlayer.messages.clear();
        AccessToken.setCurrentAccessToken(null);
        LoginManager.getInstance().setSignInUser(null, null);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = permissions;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the screen the activity started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The argument of the last message cmd the game received, or null. */
    protected static String game(String cmd) throws Exception {
        String arg = null;
        for (String[] m : UnityPlayer.messages) {
            JSONObject json = new JSONObject(m[2]);
            if (json.getString("cmd").equals(cmd)) {
                arg = json.getString("arg");
            }
        }
        return arg;
    }

    protected View view(View root, String id) {
        return root.findViewById(ResLoader.getId(app, id));
    }

    protected View view(Activity a, String id) {
        return a.findViewById(ResLoader.getId(app, id));
    }

    protected void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }
    /** Single quotes as double ones. */
    protected static String q(String s) {
        return s.replace('\'', '"');
    }

    protected void r(String json) {
        reply(q(json));
    }

    protected void waitDone(Activity a) throws Exception {
        loopUntil(a::isFinishing);
    }

    protected static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    protected static Server server(String code, String name, String address) {
        Server s = new Server();
        s.setServercode(code);
        s.setServername(name);
        s.setAddress(address);
        return s;
    }

    /** A signed-in player u1 (session s1) whose server is a. */
    protected void signedIn() {
        GDInfoUser u = new GDInfoUser();
        u.setUserid("u1");
        u.setShowname("guest1");
        u.setLoginType(2);
        u.setSessionid("s1");
        u.setToken("t1");
        GDAppInfo.getInstance().saveUserInfo(app, u);
        GDAppInfo.getInstance().saveServer(app, server("a", "A", "x"));
    }
    /** The given form fields ("path" too) of the next request the API got, joined by spaces. */
    protected String form(String... keys) throws Exception {
        Map<String, String> f = sent();
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            b.append(b.length() > 0 ? " " : "").append(f.get(k));
        }
        return b.toString();
    }
}
