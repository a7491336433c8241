/*
 * Static entry point for the game and the activity, holding one current ChanAgent, which starts as
 * DefaultAgent. SetAgent swaps the agent and initializes it on UyeLib.getActivity() with a new
 * function bus. CallFunc forwards game requests by name to the agent; Login is held back until the
 * agent reports it has initialized. The lifecycle methods pass activity events on to the agent.
 * The class also restarts the app through an alarm and starts the splash screen.
 */
package com.fendaria.channel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.fendaria.system.UyeLib;

import java.util.Timer;
import java.util.TimerTask;

public class Channel {

    /**
     * DefaultAgent reports itself initialized, but its _FuncBus stays null until InitAgent runs.
     */
    static ChanAgent _ChanAgent= new DefaultAgent();
    /**
     * Non-null only while a deferred Login is waiting; read and written under the Channel class
     * lock.
     */
    private static Timer _InitTimer = null;


    public static void SetAgent(ChanAgent agent)
    {
        _ChanAgent= agent;
        InitAgent();
    }

    public static void SetDefaultAgent()
    {
        SetAgent(new DefaultAgent());
    }


    public static void InitAgent(Activity activity)
    {
        // Each init gets a new bus, so handlers must be registered in or after Init. The static
        // registered-name list is not reset here, so names a previous agent registered stay listed
        // until cleared.
        _ChanAgent._FuncBus = new UyeSdkFuncBus();
        _ChanAgent.Init(activity);
    }

    public static void InitAgent() {
        InitAgent(UyeLib.getActivity());
    }


    public static String GetName()
    {
        return _ChanAgent.GetChanName();
    }

    public static String GetSDKControlFunc()
    {
        return _ChanAgent.GetSDKControlFunc();
    }

    /**
     * Holds the Channel class lock, the same lock the timer task takes, so checking and scheduling
     * _InitTimer cannot interleave with the task clearing it.
     */
    public static synchronized void CallFunc(String funcID, String jsonArgs)
    {
        if("Login".equals(funcID)){ //渠道初始化未完成时，先初始化，完成后再登录
            // When not inited and no timer is pending, the agent is re-inited and polled every 300
            // ms, first after 300 ms. Once inited, Login is forwarded with jsonArgs on the timer's
            // daemon thread. A Login arriving while the timer is pending is left to the timer.
            if(!_ChanAgent.hasInited() && _InitTimer==null) {
                // This init uses UnityPlayer.currentActivity and keeps the existing bus, unlike
                // InitAgent.
                _ChanAgent.Init(UnityPlayer.currentActivity);
                TimerTask task = new TimerTask() {
                    public void run() {
                        synchronized (Channel.class) {
                            // The null check makes a run that was already waiting on the lock when
                            // OnDestroy cancelled the timer do nothing.
                            if(_InitTimer != null && Channel._ChanAgent.hasInited()) {
                                Channel._ChanAgent.CallFunc("Login",jsonArgs);
                                _InitTimer.cancel();
                                _InitTimer = null;
                            }
                        }
                    }
                };
                // Daemon thread, so the polling timer does not keep the process alive.
                _InitTimer = new Timer(true);
                _InitTimer.schedule(task,300,300);
            }
            else if(_InitTimer==null)
                _ChanAgent.CallFunc(funcID,jsonArgs);

        }
        else
            _ChanAgent.CallFunc(funcID,jsonArgs);
    }

    //region 退出游戏
    public static void Exit() {
        _ChanAgent.Exit();
    }
    //endregion

    /**
     * Android 重启应用
     */
    public static void ResatrtApp() {
        // Sets an RTC alarm 1 ms ahead that fires the launcher intent once (FLAG_ONE_SHOT), then
        // kills the process with System.exit; the alarm then starts the app again.
        Log.i("Unity", "Restart App");
        Activity ac = UnityPlayer.currentActivity;
        Intent restartIntent = ac.getPackageManager()
                .getLaunchIntentForPackage(ac.getPackageName());
        //创建一个即时运行的闹钟，用于重启应用
        PendingIntent intent = PendingIntent.getActivity(ac, 0,
                restartIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager manager = (AlarmManager) ac
                .getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 1, intent);
        //退出程序
        System.exit(0);
    }

    //region Android生命周期
    public static void onResume() {
        _ChanAgent.OnResume();
    }


    public static void OnPause() {
        _ChanAgent.OnPause();
    }

    /**
     * Synchronized like CallFunc, so a pending Login timer cannot be created or cleared while it
     * is being cancelled.
     */
    public static synchronized void OnDestroy() {
        if (_InitTimer != null) {  // a login still waiting for init goes with the activity
            _InitTimer.cancel();
            _InitTimer = null;
        }
        _ChanAgent.OnDestroy();
    }

    public static void onRestart(){
        _ChanAgent.onRestart();
    }

    public static void onStop(){
        _ChanAgent.onStop();
    };

    public static void onNewIntent(Intent intent)
    {
        _ChanAgent.onNewIntent(intent);
    };

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        _ChanAgent.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        _ChanAgent.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * splashIcon is a drawable resource id; SplashActivity uses it as its window background.
     * NEW_TASK is set on the start flags.
     */
    public static void SetSplash(int splashIcon)//闪屏
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(UnityPlayer.currentActivity, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("splashIcon",splashIcon);
        UnityPlayer.currentActivity.startActivity(intent);
    }
    //endregion
}
