package com.fendaria.game.hl;

import android.content.Intent;

import com.fendaria.bugly.Bugly;
import com.fendaria.channel.Channel;
import com.gd.platform.activity.GdSdkLoginActivity;
import com.gd.utils.ResLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host example: starts MainActivity under Robolectric as Unity does, calls the Channel
 * functions the game calls, and prints what the game receives through UnitySendMessage
 * (each "game <-" line). Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("channel: " + Channel.GetName());
        System.out.println("functions: " + Channel.GetSDKControlFunc());

        Bugly.Init(game, "app-id", false);
        System.out.println("crash reports carry version " + CrashReport.strategy.appVersion
                + " on channel " + CrashReport.strategy.appChannel);
        Channel.CallFunc("Login", "");
        ShadowLooper.idleMainLooper();
        // ChanSDK's Login opens the GD login screen (Facebook, guest, kept accounts, more).
        Intent screen = Shadows.shadowOf(game).getNextStartedActivity();
        GdSdkLoginActivity login = Robolectric.buildActivity(GdSdkLoginActivity.class, screen).setup().get();
        System.out.println("Login opened " + screen.getComponent().getShortClassName() + ", its login view shown: "
                + (login.findViewById(ResLoader.getId(login, "gd_sw")) != null));

        // The GD SDK's logout broadcast sends the game back to its login.
        game.sendBroadcast(new Intent("com.gd.session.action"));
        ShadowLooper.idleMainLooper();

        Channel.Exit();
        System.out.println("messages the game received: " + UnityPlayer.messages.size());
    }
}
