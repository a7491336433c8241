package com.gd.platform.plugin;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the SDK's screens from the screen the user is on.
 */
public class GDPluginActivityHelper {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
