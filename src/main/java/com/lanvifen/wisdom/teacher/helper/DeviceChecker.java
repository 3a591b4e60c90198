/*
 * Throttles automatic update checks and launches the installer for a downloaded APK. The throttle
 * state is static and shared by every caller in the process, and the methods that touch it are
 * synchronized. installApk is independent of that state and builds an install Intent whose URI
 * form depends on the Android version.
 */
package com.lanvifen.wisdom.teacher.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.lanvifen.wisdom.teacher.analytics.StoragePaths;

import java.io.File;

/**
 * When the app looks for a new version by itself, and how the downloaded version is installed.
 */
public class DeviceChecker {
    /**
     * Network changes come in bursts: the automatic check runs at most once in this time.
     */
    private static final long CHECK_INTERVAL = 30 * 60 * 1000L;
    /**
     * -1 marks that no check has run yet, so the first call always goes ahead.
     */
    private static long lastCheckTime = -1;
    private static boolean updateCancelled;

    /**
     * Whether an automatic update check is due. Once the user has put the update off, the app
     * does not ask again until it restarts (the settings screen still checks on request).
     */
    public static synchronized boolean isUpdateRequired() {
        // elapsedRealtime keeps increasing while the device sleeps and ignores changes to the wall
        // clock, so adjusting the clock cannot skip or repeat the interval.
        long now = SystemClock.elapsedRealtime();
        // Example: checked at minute 10, asked again at minute 25: 15 < 30, so false; asked at
        // minute 41: 31 ≥ 30, so true.
        if (updateCancelled || (lastCheckTime >= 0 && now - lastCheckTime < CHECK_INTERVAL)) {
            return false;
        }
        // Only a call that returns true records the time, so the caller that gets true is the one
        // that runs the check.
        lastCheckTime = now;
        return true;
    }

    public static synchronized void onUpdateCancelled() {
        // Static and never cleared, so it lasts until the process dies.
        updateCancelled = true;
    }

    /**
     * Hands StoragePaths.packageDir/wistea.apk to the system installer.
     */
    public static void installApk(Context context) {
        File apk = new File(StoragePaths.packageDir, "wistea.apk");
        if (!apk.isFile()) {
            // Without a downloaded file nothing happens and no error is reported.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        //7.0之后需要兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.lanvifen.wisdom.teacher.fileprovider", apk);
            // Lets the installer read the content URI without any storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
