/*
 * Keeps the user in its own preferences file under the keys UserInfo uses. Unlike the other
 * caches, hasInformation checks whether a key is present, not its content: a user id or identity
 * id key counts even when its value is empty.
 */
package com.solnonia.login.operator;

import android.content.Context;
import android.os.Bundle;

/**
 * The cached user: user id, user name and identity id (no expiration date).
 */
public class UserInfoCachingOperator extends CachingOperator {
    public static final String USER_ID_KEY = "com.solnonia.login.UserId";
    public static final String USER_NAME_KEY = "com.solnonia.login.UserName";
    public static final String IDENTITY_ID_KEY = "com.solnonia.login.IdentityId";

    public UserInfoCachingOperator(Context context) {
        super(context, "com.solnonia.login.UserInfoCache");
    }

    public static boolean hasInformation(Bundle bundle) {
        return bundle != null && (bundle.containsKey(USER_ID_KEY) || bundle.containsKey(IDENTITY_ID_KEY));
    }
}
