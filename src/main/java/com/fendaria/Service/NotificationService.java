/*
 * Runs a started background service that polls a server for notifications for the current
 * character and posts each received message to the status bar. onStartCommand prepares a shared
 * notification builder and manager, then starts a MessageThread, which loops on CheckMsg and
 * sleeps for _Sleep milliseconds. CheckMsg posts the character ID from Notify to the server, and
 * RevData parses the reply, updates the poll interval and shows the messages. onDestroy interrupts
 * the thread so that the loop ends.
 */
package com.fendaria.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fendaria.channel.UrlRequest;
import com.fendaria.system.SystemSetting;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationService extends Service
{
    /**
     * Shared builder that the polling thread reuses for every notification; it is null until
     * onStartCommand succeeds.
     */
    private NotificationCompat.Builder _NotifyBuiler;

    /**
     * Fallback poll interval in milliseconds, used at start and whenever the server sends a sleep
     * of zero or less.
     */
    final int DefaultSleep = 10000;

    // 通知栏消息管理
    private NotificationManager notifyMgr = null;

    // 通知栏消息编号
    private int _NotificationID = 1000;

    // 消息睡眠时间
    private int _Sleep = DefaultSleep;

    // 消息处理线程
    private MessageThread _MsgThread;

    public NotificationService()
    {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onCreate()
    {
        // Nothing is prepared here; all setup waits for onStartCommand.
        Log.i("UnitySvr", "onCreate");
        super.onCreate();
    }

    public void onDestroy()
    {
        Log.i("UnitySvr", "Service Destroy");
        if (_MsgThread != null)
        {
            // The interrupt wakes the thread from its sleep, which makes run return.
            _MsgThread.interrupt();
        }
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startID)
    {
        Log.i("UnitySvr", "onStartCommand");
        try
        {
            // These steps find the app's launcher activity so that tapping a notification reopens
            // the app. A package with no launch intent throws here, which the catch logs, and no
            // polling thread is started.
            String className = getPackageName();
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(className);
            className = launchIntent.getComponent().getClassName();
            Class appc = Class.forName(className);
            Intent clickTo = new Intent(getApplicationContext(), appc);
            PendingIntent contentintent = PendingIntent.getActivity(getApplicationContext(), 0, clickTo, 0);
            int appicon = getApplicationInfo().icon;
            _NotifyBuiler = new NotificationCompat.Builder(getApplicationContext());
            // The title set here is overwritten for every message received in RevData.
            _NotifyBuiler.setDefaults(Notification.DEFAULT_SOUND);
            _NotifyBuiler.setSmallIcon(appicon);
            _NotifyBuiler.setContentTitle("测试消息");
            _NotifyBuiler.setContentInfo("以上部分的内容是基于 4.4 及以下版本的 SDK");
            _NotifyBuiler.setContentIntent(contentintent);

            // 获取通知栏消息服务
            notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // From Android 8 a notification is shown only on a registered channel.
            if (Build.VERSION.SDK_INT >= 26)
            {
                notifyMgr.createNotificationChannel(new NotificationChannel("UyeNotify", "通知", NotificationManager.IMPORTANCE_DEFAULT));
                _NotifyBuiler.setChannelId("UyeNotify");
            }

            // A further start replaces the polling thread of the one before.
            if (_MsgThread != null)
            {
                _MsgThread.interrupt();
            }
            _MsgThread = new MessageThread();
            _MsgThread.start();
        }
        catch (Exception e)
        {
            Log.i("UnitySvr", "onStartCommand Service failed!\n" + e.toString());
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and starts a new poller.
        return START_STICKY;
    }

    /// 消息处理线程
    class MessageThread extends Thread
    {
        public void run()
        {
            // The loop runs until an interrupt. If the interrupt arrives while CheckMsg is
            // running, the next sleep throws at once, so the thread still ends. Other errors are
            // logged and polling goes on.
            while (true)
            {
                try
                {
                    CheckMsg();
                    Thread.sleep(_Sleep);
                }
                catch (InterruptedException e)
                {
                    // 服务销毁时中断线程
                    return;
                }
                catch (Exception e)
                {
                    Log.i("UnitySvr", "Notification:" + e.toString());
                }
            }
        }
    }

    /// 检查消息
    void CheckMsg()
    {
        String jsonData = "";
        // Polling is skipped until both a background URL and a real character ID are set; "0" is
        // Notify's default.
        String bgUrl = SystemSetting.GetBAckgroundUrl();
        if (bgUrl == null || bgUrl.equals(""))
        {
            return;
        }
        // 获取角色id
        String charID = Notify.GetCharID();
        if (charID == null || charID.equals("") || charID.equals("0"))
        {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("charid", Notify.GetCharID());
        // The endpoint path is appended to the base URL, so a base with a trailing slash would
        // yield a double slash.
        jsonData = UrlRequest.RequestUrlPost(String.format("%s/Api/GetAndroidNotify", bgUrl), bundle);
        RevData(jsonData);
    }

    /// 接收消息
    void RevData(String jsonData)
    {
        // An empty reply leaves _Sleep unchanged, so the previous interval stays in effect.
        if (jsonData == null || jsonData.equals(""))
        {
            return;
        }

        try
        {
            JSONObject json = new JSONObject(jsonData);
            // The reply must hold an int "sleep" in milliseconds and a "messages" array of objects
            // with "title" and "content". If a key is missing, the catch below logs it and the
            // remaining messages are not shown. For example, sleep 0 gives a 10000 ms wait.
            int sleep = json.getInt("sleep");
            if (sleep <= 0)
            {
                sleep = DefaultSleep;
            }
            _Sleep = sleep;

            JSONArray messages = json.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++)
            {
                JSONObject msg = messages.getJSONObject(i);
                String title = msg.getString("title");
                String content = msg.getString("content");
                _NotifyBuiler.setContentTitle(title);
                _NotifyBuiler.setContentText(content);
                Notification notify = _NotifyBuiler.build();
                // Each message gets the next ID (1000, 1001, and so on), so new notifications
                // never replace earlier ones from this service instance.
                notifyMgr.notify(_NotificationID, notify);
                _NotificationID++;
            }
        }
        catch (Exception e)
        {
            Log.e("UnitySvr", "Parse notification failed!\n" + e.toString());
        }
    }
}
