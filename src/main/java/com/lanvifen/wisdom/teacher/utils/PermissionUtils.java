/*
 * Holds fixed permission groups and asks EasyPermissions whether every permission in a group is
 * granted.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.Manifest;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtils {
    public static final String[] locationAndStoragePermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    public static boolean hasPermissions(Context context, String... permissions) {
        // EasyPermissions.hasPermissions is true only if every listed permission is granted.
        return EasyPermissions.hasPermissions(context, permissions);
    }

    public static boolean hasStoragePermissions(Context context) {
        // Both read and write external storage must be granted.
        return hasPermissions(context, storagePermissions);
    }
}
