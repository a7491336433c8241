package com.solnonia.login.constant;

/**
 * Who vouched for the cached token: nobody, Facebook, or the operator's SSO client.
 */
public enum IdentityType {
    NONE,
    FB,
    TWM
}
