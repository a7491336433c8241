package com.gd.utils;

import android.content.Context;

/**
 * The SDK's resources, found by name in the app's package (the SDK has no R class of its own).
 * A name with no resource throws Resources.NotFoundException where a string is asked for and
 * gives 0 for an id.
 */
public class ResLoader {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(getIdentifier(context, name, "string"));
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
