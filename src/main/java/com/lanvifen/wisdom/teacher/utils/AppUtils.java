/*
 * Reads facts about the installed app from the package manager for its own package: a declared
 * meta-data value as text, the version name, and the channel, which is the meta-data entry under
 * UMENG_CHANNEL. A failed lookup is printed and gives null for meta-data or an empty string for
 * the version name.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvifen.wisdom.teacher.MyApplication;

public class AppUtils {

    /**
     * The application's meta-data value for key, as text; null when it is not declared.
     */
    public static String getMetaData(String key) {
        MyApplication app = MyApplication.getInstance();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(key)) {
                Object value = info.metaData.get(key);
                // String.valueOf turns numeric or boolean meta-data into text, so an integer 7
                // gives "7".
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getVersionName() {
        MyApplication app = MyApplication.getInstance();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getChannel() {
        // Null when the manifest declares no such entry.
        return getMetaData("UMENG_CHANNEL");
    }
}
