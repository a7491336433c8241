package com.gd.platform.pay.gp;

/**
 * Base64 of the pay requests' fields (standard alphabet, padded, one line).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
