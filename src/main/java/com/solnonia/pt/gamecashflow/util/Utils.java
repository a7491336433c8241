/*
 * Splits a URL query or fragment into a Bundle that maps each decoded key to its decoded value.
 */
package com.solnonia.pt.gamecashflow.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class Utils {
    private Utils() {
    }

    /**
     * A URL's query or fragment ("a=1&b=x%20y") as a Bundle of decoded strings; empty for null.
     */
    public static Bundle parseUrlQueryString(String queryString) {
        Bundle params = new Bundle();
        if (queryString == null || queryString.isEmpty()) {
            return params;
        }
        for (String pair : queryString.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Splits at the first '=' only, so "a=b=c" gives key a and value "b=c"; a pair with no
            // '=' maps to an empty string.
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.putString(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.putString(key, value);
            }
        }
        return params;
    }
}
