/*
 * Maps each needed permission to its Android permission string, which LoginUtils.hasPermission
 * checks.
 */
package com.solnonia.login.constant;

/**
 * Android permissions the login needs.
 */
public enum Permission {
    INTERNET("android.permission.INTERNET");

    private final String name;

    Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
