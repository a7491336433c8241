/*
 * Keeps the access token in its own preferences file and names the Bundle keys that AccessToken
 * reads and writes. hasInformation counts only a non-empty token, so the other keys alone mean
 * nothing is cached.
 */
package com.solnonia.login.operator;

import android.content.Context;
import android.os.Bundle;

/**
 * The cached access token: token, identity type, creation and expiration date.
 */
public class TokenCachingOperator extends CachingOperator {
    public static final String TOKEN_KEY = "com.solnonia.login.Token";
    public static final String IDENTITY_TYPE_KEY = "com.solnonia.login.IdentityType";
    public static final String LAST_REFRESH_DATE_KEY = "com.solnonia.login.LastRefreshDate";

    public TokenCachingOperator(Context context) {
        super(context, "com.solnonia.login.TokenCache");
    }

    public static boolean hasInformation(Bundle bundle) {
        return hasString(bundle, TOKEN_KEY);
    }
}
