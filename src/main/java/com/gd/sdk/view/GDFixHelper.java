/*
 * Scales widths by the longer screen side and heights by the shorter one, so results hold in
 * either orientation. Example: on a 1920x1080 screen, width 640 gives 640*1920/1280 = 960, and
 * height 360 gives 360*1080/720 = 540.
 */
package com.gd.sdk.view;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scales sizes given for a 1280 x 720 landscape design to the screen.
 */
public class GDFixHelper {

    private static final float DESIGN_WIDTH = 1280f;
    private static final float DESIGN_HEIGHT = 720f;

    public static float getFixWidth(Activity activity, float width) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return width * Math.max(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH;
    }

    public static float getFixHeight(Activity activity, float height) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return height * Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_HEIGHT;
    }
}
