/*
 * Holds the user id, name and identity id with nulls replaced by empty strings, and converts them
 * to and from the Bundle that UserInfoCachingOperator persists.
 */
package com.solnonia.login.model;

import android.os.Bundle;

import com.solnonia.login.operator.UserInfoCachingOperator;

/**
 * The login server's user: its user id (empty until the user is fully registered), name and the
 * id of the identity it signed in with.
 */
public class UserInfo {
    private final String userId;
    private final String userName;
    private final String identityId;

    public UserInfo(String userId, String userName, String identityId) {
        this.userId = userId == null ? "" : userId;
        this.userName = userName == null ? "" : userName;
        this.identityId = identityId == null ? "" : identityId;
    }

    public static UserInfo createEmptyUserInfo() {
        return new UserInfo("", "", "");
    }

    public static UserInfo createFromCache(Bundle bundle) {
        // A bundle with neither a user id nor an identity id key yields the empty user. One with
        // either key loads, and absent keys read as null and become empty strings.
        if (!UserInfoCachingOperator.hasInformation(bundle)) {
            return createEmptyUserInfo();
        }
        return new UserInfo(bundle.getString(UserInfoCachingOperator.USER_ID_KEY),
                bundle.getString(UserInfoCachingOperator.USER_NAME_KEY),
                bundle.getString(UserInfoCachingOperator.IDENTITY_ID_KEY));
    }

    /**
     * Always writes all three keys, so a saved user, even one with an empty id, passes
     * hasInformation when reloaded.
     */
    public Bundle toCacheBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(UserInfoCachingOperator.USER_ID_KEY, userId);
        bundle.putString(UserInfoCachingOperator.USER_NAME_KEY, userName);
        bundle.putString(UserInfoCachingOperator.IDENTITY_ID_KEY, identityId);
        return bundle;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIdentityId() {
        return identityId;
    }
}
