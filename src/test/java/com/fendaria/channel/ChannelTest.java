/*
 * Tests Channel, which links the game to a channel agent. Game commands go through CallFunc to
 * handlers the agent registers on a UyeSdkFuncBus, and agent results return to the game as
 * {"cmd","arg"} JSON in UnityPlayer.messages. startGame builds the activity, empties the bus and
 * the messages, and makes a fresh RecordingAgent, so each test starts from a clean bus.
 */
package com.fendaria.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import com.fendaria.game.hl.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private MainActivity game;
    private RecordingAgent agent;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // GetRegFuncs lists the registered names separated by commas; removing each one keeps an
        // earlier test's handlers from answering.
        for (String name : UyeSdkFuncBus.GetRegFuncs().split(","))
            UyeSdkFuncBus.RemoveRegFunc(name);
        UnityPlayer.messages.clear();
        agent = new RecordingAgent();
    }

    /**
     * Takes the last message to the game, checks it is addressed to ChannelAgent.OnNativeToGame,
     * and returns its cmd and arg joined by a space, e.g. "HeadMessage hi".
     */
    private String lastToGame() throws Exception {
        String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("ChannelAgent", m[0]);
        assertEquals("OnNativeToGame", m[1]);
        JSONObject json = new JSONObject(m[2]);
        return json.getString("cmd") + " " + json.getString("arg");
    }

    @Test
    public void setAgentInitsItOnAFreshBusAndCallFuncReachesItsHandlers() {
        // Before an agent is set the name is "tw"; SetAgent is expected to run Init at once, as
        // the first recorded call shows.
        assertEquals("tw", Channel.GetName());
        Channel.SetAgent(agent);
        UyeSdkFuncBus first = agent._FuncBus;
        assertEquals("test", Channel.GetName());
        // Lists the functions the agent's Init registered, in order.
        assertEquals("Login,Pay", Channel.GetSDKControlFunc());
        Channel.CallFunc("Pay", "{\"orderID\":\"1\"}");
        // Nothing and Logout have no handler, so they are dropped without a call, and only Pay
        // shows in the record.
        Channel.CallFunc("Nothing", "x");
        Channel.CallFunc("Logout", "x");
        // InitAgent gives the agent a new bus and runs Init again, hence the second Init and a
        // different bus object.
        Channel.InitAgent();
        assertNotSame(first, agent._FuncBus);
        assertEquals(Arrays.asList("Init", "Pay:{\"orderID\":\"1\"}", "Init"), agent.calls);
    }

    /**
     * The timeout bounds the wait loop below in case the held login is never forwarded.
     */
    @Test(timeout = 10000)
    public void loginBeforeInitInitsTheAgentAndForwardsLoginOnceInited() throws Exception {
        Channel.SetAgent(agent);
        agent.inited = false;
        agent.calls.clear();
        // While the agent is not inited, the first Login triggers Init and is held; the second
        // Login is not queued behind it.
        Channel.CallFunc("Login", "{\"a\":1}");
        Channel.CallFunc("Login", "second");  // left to the pending login
        assertEquals(Arrays.asList("Init"), agent.calls);
        // Setting inited lets the held login through on another thread, so the test polls the
        // synchronized list for it.
        agent.inited = true;
        while (!agent.calls.contains("Login:{\"a\":1}"))
            Thread.sleep(50);
        Channel.CallFunc("Login", "again");
        assertEquals(Arrays.asList("Init", "Login:{\"a\":1}", "Login:again"), agent.calls);
    }

    @Test
    public void agentResultsReachTheGame() throws Exception {
        UyeLoginInfo info = new UyeLoginInfo();
        info.userID = "u1";
        info.token = "t1";
        // A failed login sends nothing to the game; a successful one sends LoginRet with userID
        // and token.
        agent.LoginRet(UyeLoginStatus.Failed, info);
        assertTrue(UnityPlayer.messages.isEmpty());
        agent.LoginRet(UyeLoginStatus.Success, info);
        assertEquals("LoginRet {\"userID\":\"u1\",\"token\":\"t1\"}", lastToGame());

        UyePayInfo pay = new UyePayInfo();
        pay.success = UyePayInfo.PaySuccess;
        pay.msg = "ok";
        agent.PayRet(pay);
        assertEquals("PayRet {\"success\":1,\"msg\":\"ok\"}", lastToGame());
        // A null pay result still answers PayRet, with success false and a fixed message.
        agent.PayRet(null);
        assertEquals("PayRet {\"success\":false,\"msg\":\"支付初始化未完成!\"}", lastToGame());

        agent.NotifyGame("HeadMessage", "hi");
        assertEquals("HeadMessage hi", lastToGame());
        agent.ReturnLogin();
        // Commands without an argument carry an empty arg, hence the trailing space.
        assertEquals("ReturnLogin ", lastToGame());
        agent.QuitGameDirect();
        assertEquals("QuitDirect ", lastToGame());
    }

    @Test
    public void splashShowsTheDrawableAndFinishesTwoSecondsAfterResume() {
        int splash = game.getResources().getIdentifier("splash", "drawable", game.getPackageName());
        // SetSplash starts SplashActivity with the drawable id, and the test then builds that
        // activity from the recorded intent.
        Channel.SetSplash(splash);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        SplashActivity activity = controller.get();
        GradientDrawable background = (GradientDrawable) activity.getWindow().getDecorView().getBackground();
        // The window background is expected to be a GradientDrawable with the opaque color
        // 0xFF1E3A5F.
        assertEquals(0xFF1E3A5F, background.getColor().getDefaultColor());
        // Back does not finish the splash; only its timer does.
        activity.onBackPressed();
        // 1900 ms and then 200 ms fall on either side of the 2000 ms delay: not finishing at 1.9
        // s, finishing by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }
}
