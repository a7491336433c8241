/*
 * Gives the game static entry points to start and stop NotificationService and holds the character
 * ID that the service reads on each poll. Until SetCharID stores a value other than "0" or empty,
 * the service polls nothing.
 */
package com.fendaria.Service;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Notify
{
    /// 开始通知服务
    public static void StartNotifySvr(Activity ac)
    {
        // The service is addressed through the application context, so the intent does not depend
        // on this activity's lifetime.
        Intent svrIntent = new Intent(ac.getApplicationContext(), NotificationService.class);
        svrIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ac.startService(svrIntent);
    }

    /// 停止通知服务
    public static void StopNotifySvr(Activity ac)
    {
        Intent svrIntent = new Intent(ac.getApplicationContext(), NotificationService.class);
        svrIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ac.stopService(svrIntent);
    }

    /// 设置角色id
    public static void SetCharID(String id)
    {
        Log.i("Unity", "Set charID for notification! " + id);
        _CharID = id;
    }

    /// 获取角色id
    public static String GetCharID()
    {
        return _CharID;
    }

    /**
     * "0" acts as "no character", which CheckMsg treats as a reason to skip polling.
     */
    private static String _CharID = "0";
}
