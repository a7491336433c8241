/*
 * Keeps the auth code in its own preferences file; hasInformation treats a missing or empty code
 * as nothing cached.
 */
package com.solnonia.login.operator;

import android.content.Context;
import android.os.Bundle;

/**
 * The cached auth code and its expiration date.
 */
public class AuthCodeCachingOperator extends CachingOperator {
    public static final String AUTH_CODE_KEY = "com.solnonia.login.AuthCode";

    public AuthCodeCachingOperator(Context context) {
        super(context, "com.solnonia.login.AuthCodeCache");
    }

    public static boolean hasInformation(Bundle bundle) {
        return hasString(bundle, AUTH_CODE_KEY);
    }
}
