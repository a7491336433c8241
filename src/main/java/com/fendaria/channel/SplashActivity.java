/*
 * Shows a full-window image for about two seconds and then closes itself. onCreate sets the window
 * background from the "splashIcon" extra. Each onResume posts a delayed message, whose handler
 * finishes the activity on the UI thread. Back presses are ignored, so the splash cannot be
 * dismissed early.
 */
package com.fendaria.channel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

public class SplashActivity extends Activity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setBackgroundDrawableResource(getIntent().getIntExtra("splashIcon",1));
    }
    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so coming back from the background posts another message; the
        // first one to arrive finishes the activity.
        mMainHandler.sendEmptyMessageDelayed(0, 2000L);
    }
    @Override
    public void onBackPressed() {
        // Don't allow back to dismiss.
    }
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SplashActivity.this.finish();
                }
            });
        }
    };
}
