/*
 * Gives a stable per-install device token, plus manufacturer and SDK checks read from Build.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.os.Build;
import android.provider.Settings;

import com.lanvifen.wisdom.teacher.MyApplication;

import java.util.UUID;

public class DeviceUtils {

    private static final String SP_DEVICE_TOKEN = "sp_device_token";

    /**
     * A token made once per install from ANDROID_ID (a random UUID when there is none) and kept
     * in preferences, so every request sends the same value.
     */
    public static String getDeviceToken() {
        // A stored token wins, so ANDROID_ID is read and hashed only the first time, or after the
        // preference is cleared.
        String token = SpUtils.getString(SP_DEVICE_TOKEN, "");
        if (StringUtils.isEmpty(token)) {
            String androidId = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (StringUtils.isEmpty(androidId)) {
                // With no ANDROID_ID the token comes from a random UUID, which stays fixed only
                // because it is stored below.
                androidId = UUID.randomUUID().toString();
            }
            token = Md5Utils.md5(androidId);
            SpUtils.putString(SP_DEVICE_TOKEN, token);
        }
        return token;
    }

    public static boolean isHuawei() {
        // Case is ignored, so "HUAWEI" and "Honor" match too.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
