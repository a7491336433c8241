/*
 * Holds the auth code with its expiry and converts it to and from the Bundle that
 * AuthCodeCachingOperator persists; isValid needs a non-empty code that has not yet expired.
 */
package com.solnonia.login.model;

import android.os.Bundle;

import com.solnonia.login.operator.AuthCodeCachingOperator;
import com.solnonia.login.operator.CachingOperator;

import java.util.Date;

/**
 * The login server's auth code (START_LOGIN with userStatus "2") and its lifetime.
 */
public class AuthCode {
    /** Lifetime of an auth code from the moment it is received. */
    public static final long LIFETIME_MS = 7L * 24 * 60 * 60 * 1000;

    private final String code;
    private final Date expires;

    public AuthCode(String code) {
        // A fresh code expires seven days, 604,800,000 ms, after this call.
        this(code, new Date(System.currentTimeMillis() + LIFETIME_MS));
    }

    public AuthCode(String code, Date expirationDate) {
        this.code = code == null ? "" : code;
        // A null expiry becomes Date(0), which is already past, so createFromCache yields an
        // expired code when the cache lacks a date.
        this.expires = expirationDate == null ? new Date(0) : expirationDate;
    }

    public static AuthCode createEmptyCode() {
        return new AuthCode("", new Date(0));
    }

    public static AuthCode createFromCache(Bundle bundle) {
        // A missing or empty code means nothing usable is cached.
        if (!AuthCodeCachingOperator.hasInformation(bundle)) {
            return createEmptyCode();
        }
        return new AuthCode(bundle.getString(AuthCodeCachingOperator.AUTH_CODE_KEY),
                CachingOperator.getExpirationDate(bundle));
    }

    public Bundle toCacheBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(AuthCodeCachingOperator.AUTH_CODE_KEY, code);
        bundle.putLong(CachingOperator.EXPIRATION_DATE_KEY, expires.getTime());
        return bundle;
    }

    public String getCode() {
        return code;
    }

    public boolean isValid() {
        return code.length() > 0 && new Date().before(expires);
    }
}
