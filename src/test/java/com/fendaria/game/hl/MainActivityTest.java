/*
 * Drives MainActivity through its Android lifecycle under Robolectric and checks two things. Each
 * lifecycle callback must reach the agent installed with Channel.SetAgent, and a session broadcast
 * must make the activity send a ReturnLogin command to Unity. UnityPlayer.currentActivity and
 * UnityPlayer.messages are shared static state, so the second test clears the message list before
 * it starts.
 */
package com.fendaria.game.hl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fendaria.channel.Channel;
import com.fendaria.channel.RecordingAgent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void lifecycleReachesTheChannelAgent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(controller.get(), UnityPlayer.currentActivity);
        RecordingAgent agent = new RecordingAgent();
        // The agent is installed only after setup, yet the expected list still opens with "Init".
        // The start step after restart records nothing of its own.
        Channel.SetAgent(agent);
        controller.pause().stop().restart().start().resume().newIntent(new Intent("open"));
        controller.get().onActivityResult(5, 2, null);
        controller.get().onRequestPermissionsResult(9, new String[0], new int[0]);
        Channel.Exit();
        // Callbacks that come after Channel.Exit are still expected to reach the agent.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("Init", "Pause", "Stop", "Restart", "Resume", "NewIntent:open",
                "Result:5,2", "Permissions:9", "Exit", "Pause", "Stop", "Destroy"), agent.calls);
    }

    @Test
    public void sessionBroadcastReturnsTheGameToLogin() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityPlayer.messages.clear();
        // A broadcast with any other action must leave the message list empty.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.example.other"));
        ShadowLooper.idleMainLooper();
        assertTrue(UnityPlayer.messages.isEmpty());
        // The direct call uses an upper-case action and the broadcast uses lower case, and both
        // are expected to produce a message. Element 2 of a message holds its JSON payload.
        new GameReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("COM.GD.Session.Action"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.gd.session.action"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, UnityPlayer.messages.size());
        JSONObject json = new JSONObject(UnityPlayer.messages.get(1)[2]);
        assertEquals("ReturnLogin", json.getString("cmd"));
    }
}
