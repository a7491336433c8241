/*
 * Holds a sign-in token with its identity type, creation and expiry dates, and converts it to and
 * from the Bundle that TokenCachingOperator persists. The constructor replaces nulls, so every
 * field is non-null. isValid needs a non-empty token whose expiry is still ahead.
 */
package com.solnonia.login.model;

import android.os.Bundle;

import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.operator.CachingOperator;
import com.solnonia.login.operator.TokenCachingOperator;

import java.util.Date;

/**
 * The token of the signed-in identity (from the SSO client or Facebook) and its lifetime.
 */
public class AccessToken {
    /** Lifetime of a token given without an expiration date. */
    public static final long DEFAULT_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

    private final String token;
    private final Date expires;
    private final IdentityType type;
    private final Date lastRefresh;

    public AccessToken(String token, Date expirationDate, IdentityType type, Date tokenCreationDate) {
        this.token = token == null ? "" : token;
        this.lastRefresh = tokenCreationDate == null ? new Date() : tokenCreationDate;
        // A missing expiry counts from the creation date: created at 0 ms, the token expires at
        // 2,592,000,000 ms, which is 30 days.
        this.expires = expirationDate == null
                ? new Date(lastRefresh.getTime() + DEFAULT_LIFETIME_MS) : expirationDate;
        this.type = type == null ? IdentityType.NONE : type;
    }

    public static AccessToken createEmptyToken() {
        // Date(0) as expiry is already past, so the empty token is never valid.
        return new AccessToken("", new Date(0), IdentityType.NONE, new Date(0));
    }

    public static AccessToken createFromCache(Bundle bundle) {
        if (!TokenCachingOperator.hasInformation(bundle)) {
            return createEmptyToken();
        }
        IdentityType type;
        try {
            // A missing or unknown type name makes valueOf throw, and the token falls back to
            // NONE.
            type = IdentityType.valueOf(bundle.getString(TokenCachingOperator.IDENTITY_TYPE_KEY));
        } catch (RuntimeException e) {
            type = IdentityType.NONE;
        }
        Date expires = CachingOperator.getExpirationDate(bundle);
        // A cached token without an expiry gets Date(0) rather than the default lifetime, so it
        // loads as expired; a missing refresh date reads as 0.
        return new AccessToken(bundle.getString(TokenCachingOperator.TOKEN_KEY),
                expires == null ? new Date(0) : expires, type,
                new Date(bundle.getLong(TokenCachingOperator.LAST_REFRESH_DATE_KEY)));
    }

    public Bundle toCacheBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(TokenCachingOperator.TOKEN_KEY, token);
        bundle.putLong(CachingOperator.EXPIRATION_DATE_KEY, expires.getTime());
        bundle.putString(TokenCachingOperator.IDENTITY_TYPE_KEY, type.name());
        bundle.putLong(TokenCachingOperator.LAST_REFRESH_DATE_KEY, lastRefresh.getTime());
        return bundle;
    }

    public String getToken() {
        return token;
    }

    public IdentityType getType() {
        return type;
    }

    public boolean isValid() {
        return token.length() > 0 && new Date().before(expires);
    }
}
