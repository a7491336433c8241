package com.gd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fendaria.game.hl.MainActivity;
import com.gd.platform.GDTestBase;
import com.gd.utils.ResLoader;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The game started as Unity starts it, the GD screens it opens, and what the game receives. */
public abstract class GDScreensTestBase extends GDTestBase {
    protected MainActivity main;

    /** Starts the game on a device where the app asks for these permissions. */
    protected void startGame(String... permissions) {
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
            org.json.JSONObject json = new org.json.JSONObject(m[2]);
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
}
