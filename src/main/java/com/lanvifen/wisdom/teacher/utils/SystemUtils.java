/*
 * Decides from the SDK level alone whether the device predates Android 6.0, and never checks
 * individual permissions.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.os.Build;

public class SystemUtils {

    /**
     * Below Android 6.0 permissions are granted at install time, so no runtime grant is needed.
     */
    public static boolean isDevicePermissionGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
