/*
 * Holds a version string in a public static field that callers may reassign.
 */
package com.lanvifen.wisdom.teacher.analytics;

public class AppVersion {
    public static String version = "3.2";
}
