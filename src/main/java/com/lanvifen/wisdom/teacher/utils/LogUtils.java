/*
 * Keeps the logging call sites compiling while discarding every message, so a call costs only the
 * building of its arguments.
 */
package com.lanvifen.wisdom.teacher.utils;

/**
 * Logging is disabled: all methods are no-ops.
 */
public class LogUtils {

    public static void logVerbose(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }
}
