/*
 * Extends Unity's player activity so that each lifecycle callback, new intent, activity result and
 * permission result is passed on to Channel after the superclass has handled it. The channel agent
 * is a new ChanSDK installed in onCreate, after Unity's own setup, so it is already in place when
 * onResume first forwards.
 */
package com.fendaria.game.hl;

import android.content.Intent;
import android.os.Bundle;

import com.fendaria.channel.Channel;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher: Unity's activity with the channel agent set and the lifecycle forwarded
 * to Channel.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation of the activity, so each new instance hands Channel a new
        // ChanSDK.
        Channel.SetAgent(new ChanSDK());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each forward comes after the super call, so Unity has finished handling the event before
        // the channel sees it.
        Channel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Channel.OnPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Channel.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Channel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Channel.OnDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Channel.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this activity arrive only here, so forwarding them is
        // how Channel receives them.
        Channel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are delivered to this activity, so Channel learns of them only
        // through this call.
        Channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
