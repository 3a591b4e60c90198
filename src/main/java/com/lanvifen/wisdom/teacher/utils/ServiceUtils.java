/*
 * Tells whether a service with a given class name is among those the ActivityManager reports
 * running.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {
    /**
     * Check service running status
     *
     * @param context     Context
     * @param serviceName Service class path
     * @return exist
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null || serviceName == null)
            return false;

        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : serviceList) {
            // The match is on the exact class name, so serviceName must be fully qualified; since
            // Android 8.0 this list holds only the caller's own services.
            if (serviceName.equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
}
