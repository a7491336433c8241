/*
 * Gives ChannelTest an agent whose every callback only appends a tag to calls, so a test can
 * assert the exact order in which Channel drove it. Init registers Login and Pay handlers on the
 * bus ChanAgent holds. The inited flag can be changed by a test, to hold Channel's pending-login
 * path open and then release it.
 */
package com.fendaria.channel;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A test's own agent: registers Login and Pay on its bus and records every call it gets. */
public class RecordingAgent extends ChanAgent {
    /**
     * Synchronized because a held login may be appended on another thread while the test reads the
     * list.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile, so the test's change is seen by any thread checking hasInited.
     */
    public volatile boolean inited = true;

    @Override
    public void Init(Activity activity) {
        calls.add("Init");
        // Registering inside Init means each new bus that InitAgent creates gets the same two
        // handlers.
        _FuncBus.Login.Reg(params -> calls.add("Login:" + params));
        _FuncBus.Pay.Reg(params -> calls.add("Pay:" + params));
    }

    @Override
    public boolean hasInited() {
        return inited;
    }

    @Override
    public String GetChanName() {
        return "test";
    }

    @Override protected void OnExit() { calls.add("Exit"); }
    @Override protected void OnResume() { calls.add("Resume"); }
    @Override protected void OnPause() { calls.add("Pause"); }
    @Override protected void OnDestroy() { calls.add("Destroy"); }
    @Override protected void onRestart() { calls.add("Restart"); }
    @Override protected void onStop() { calls.add("Stop"); }
    @Override protected void onNewIntent(Intent intent) { calls.add("NewIntent:" + intent.getAction()); }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("Result:" + requestCode + "," + resultCode); }
    @Override protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { calls.add("Permissions:" + requestCode); }
}
