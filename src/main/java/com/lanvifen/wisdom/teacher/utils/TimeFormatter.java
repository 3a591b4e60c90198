/*
 * Formats a millisecond duration as hours:minutes:seconds, padding each part to two digits.
 */
package com.lanvifen.wisdom.teacher.utils;

/**
 * Desc 时间格式化工具 (HH:mm:ss)
 */

public class TimeFormatter {

    public static String formatDuration(long mill) {
        long hour = mill / (1000 * 60 * 60);
        long minute = (mill - hour * 60 * 60 * 1000) / (1000 * 60);
        // 3,725,000 ms, for example, gives hour 1, minute 2 and second 5, printed as "01:02:05";
        // leftover milliseconds are dropped.
        long second = (mill / 1000 - hour * 60 * 60 - minute * 60);
        StringBuilder build = new StringBuilder();
        // Hours do not wrap at 24 and may print more than two digits, so 100 hours prints "100".
        if (hour < 10) {
            build.append("0" + hour + ":");
        } else {
            build.append(hour + ":");
        }
        if (minute < 10) {
            build.append("0" + minute + ":");
        } else {
            build.append(minute + ":");
        }
        if (second < 10) {
            build.append("0" + second);
        } else {
            build.append(second);
        }
        return build.toString();
    }
}
