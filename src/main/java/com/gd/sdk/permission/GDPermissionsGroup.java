package com.gd.sdk.permission;

import android.Manifest;

/**
 * The dangerous permissions the SDK explains before asking for them, by type: 1 storage,
 * 2 phone, 3 location, 4 camera. Each type has an icon, a title and a description resource
 * whose names end in the type number.
 */
public class GDPermissionsGroup {

    public static int getCheckType(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return 1;
        }
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return 2;
        }
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            return 3;
        }
        if (Manifest.permission.CAMERA.equals(permission)) {
            return 4;
        }
        return -1;
    }
}
