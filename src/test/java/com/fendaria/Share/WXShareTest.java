/*
 * Tests WXShare under Robolectric. With the package com.tencent.mm installed through the shadow
 * package manager, each share should start an activity aimed at that package. The started intent
 * carries the app id, a transaction id made from the share type and a counter, the timeline scene
 * and the content. Failures reach the game as HeadMessage commands recorded in
 * UnityPlayer.messages, which setUp clears so each test reads only its own.
 */
package com.fendaria.Share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fendaria.game.hl.MainActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXShareTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    /**
     * A bare PackageInfo for com.tencent.mm is all it takes to count as installed; without it
     * ShareText sends the game the message checked in the second test.
     */
    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    /**
     * Each entry is {object, method, payload}, so index 2 is the JSON sent to the game.
     */
    private String[] lastMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void sharesTextAndImageToTheTimeline() throws Exception {
        installWeChat();
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WXShare.Init("wx-app");

        WXShare.ShareText("Join me");
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", text.getPackage());
        assertEquals("wx-app", text.getStringExtra("appId"));
        // The counter starts at 1 after Init and rises with each share of any type: Text_1, then
        // Image_2. The second Init below resets it, so the next text is Text_1 again.
        assertEquals("Text_1", text.getStringExtra("transaction"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, text.getIntExtra("scene", -1));
        assertEquals("Join me", text.getStringExtra("text"));
        assertEquals("Join me", text.getStringExtra("description"));

        WXShare.ShareImage(shot.getPath());
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals("Image_2", image.getStringExtra("transaction"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.getIntExtra("scene", -1));
        // The full image is passed by its path; the bytes sent are only the thumbnail's.
        assertEquals(shot.getPath(), image.getStringExtra("imagePath"));
        byte[] thumbData = image.getByteArrayExtra("thumbData");
        Bitmap thumb = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
        // A 200x100 image yields a 50x50 thumbnail, so the thumbnail is expected at a fixed square
        // size rather than keeping the aspect ratio.
        assertEquals(50, thumb.getWidth());
        assertEquals(50, thumb.getHeight());

        WXShare.Init("wx-app");
        WXShare.ShareText("Again");
        assertEquals("Text_1", shadowOf(activity).getNextStartedActivity().getStringExtra("transaction"));
        // Successful shares send nothing to the game.
        assertEquals(0, UnityPlayer.messages.size());
    }

    @Test
    public void tellsTheGameWhyAShareFails() {
        WXShare.Init("wx-app");
        WXShare.ShareText("Join me");
        assertArrayEquals(new String[]{"ChannelAgent", "OnNativeToGame",
                "{\"cmd\":\"HeadMessage\",\"arg\":\"微信未安装,无法分享\"}"}, lastMessage());

        installWeChat();
        // With the app installed, a missing image file yields a different HeadMessage and starts
        // no activity.
        WXShare.ShareImage(new File(activity.getCacheDir(), "none.png").getPath());
        assertEquals("{\"cmd\":\"HeadMessage\",\"arg\":\"分享失败请重试\"}", lastMessage()[2]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A failed registration: each share is a logged no-op.
        UnityPlayer.messages.clear();
        // An empty app id is expected to fail registration, after which neither share sends a
        // message or starts an activity, even though the app is still installed.
        WXShare.Init("");
        WXShare.ShareText("Join me");
        WXShare.ShareImage(new File(activity.getCacheDir(), "none.png").getPath());
        assertEquals(0, UnityPlayer.messages.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
