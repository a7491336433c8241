package com.gd.platform.util;

/**
 * Time stamps the GD API's requests carry and sign.
 */
public class GDTimeUtil {

    /** Seconds since the epoch, as text. */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
