package com.fendaria.channel;

import static org.junit.Assert.assertEquals;

import com.fendaria.game.hl.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(a, UnityPlayer.currentActivity);
        assertEquals("tw", Channel.GetName());
        assertEquals("hl", com.fendaria.system.UyeLib.getStringMetaDataInAPP("Branch"));
        assertEquals("Security", a.getString(a.getResources().getIdentifier("app_name", "string", a.getPackageName())));
    }
}
