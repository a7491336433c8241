package com.fendaria.system;

/**
 * Settings the game hands to the Android layer.
 */
public class SystemSetting {

    /** The game backend's base URL; empty until the game sets it. */
    private static String _BackgroundUrl = "";

    public static void SetBAckgroundUrl(String url) {
        _BackgroundUrl = url;
    }

    public static String GetBAckgroundUrl() {
        return _BackgroundUrl;
    }
}
