/*
 * Stand-in for the Unity engine's player, the host that loads this Android layer. It holds the
 * game's current activity and keeps and logs each message the Android side sends to the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent to the game: {object, method, message}, oldest first. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{object, method, message});
        }
        Log.i("Unity", object + "." + method + "(" + message + ")");
        System.out.println("game <- " + object + "." + method + " " + message);
    }
}
