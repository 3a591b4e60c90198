/*
 * Sums the byte sizes of the cache folders by walking them recursively, formats the total for
 * display, and empties folders through FileUtils.deleteFile. The external cache dir is counted and
 * cleared only while external storage reports MEDIA_MOUNTED. deleteDir removes the folder itself,
 * while deleteFiles and the clear methods leave the folder in place.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.os.Environment;

import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;

import java.io.File;
import java.math.BigDecimal;

/**
 * Sizes and clearing of the app's caches. The general cache is the download folders plus the
 * app's internal and external cache dirs; the offline cache is the offline packages and slides.
 */
public class CacheUtils {

    public static String getCacheSize() {
        // A StoragePaths folder that does not exist adds 0 to the total.
        long size = getFolderSize(new File(StoragePaths.packageDir))
                + getFolderSize(new File(StoragePaths.imagesDir))
                + getFolderSize(new File(StoragePaths.soundDir))
                + getFolderSize(new File(StoragePaths.videoDir))
                + getFolderSize(new File(StoragePaths.tempDir))
                + getFolderSize(MyApplication.getInstance().getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(MyApplication.getInstance().getExternalCacheDir());
        }
        return formatSize(size);
    }

    public static String getOfflineCacheSize() {
        long size = getFolderSize(new File(StoragePaths.offpkgDir))
                + getFolderSize(new File(StoragePaths.pptDir));
        return formatSize(size);
    }

    /**
     * Deletes the directory and everything in it.
     */
    public static void deleteDir(String dir) {
        // A null or empty path, as StringUtils.isEmpty decides, is ignored.
        if (StringUtils.isEmpty(dir)) return;
        FileUtils.deleteFile(new File(dir));
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    public static void deleteFiles(String dir) {
        if (StringUtils.isEmpty(dir)) return;
        deleteContents(new File(dir));
    }

    public static void clearInternalCache() {
        deleteContents(MyApplication.getInstance().getCacheDir());
    }

    public static void clearExternalCache() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(MyApplication.getInstance().getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) return;
        File[] children = dir.listFiles();
        // listFiles gives null on an I/O error, and then nothing is deleted.
        if (children == null) return;
        for (File child : children) {
            FileUtils.deleteFile(child);
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        // A plain file counts its own length, so passing a file path gives that file's size.
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes below 1 KB keep one decimal ("0.0B"); larger sizes use KB, MB or GB with two.
     */
    private static String formatSize(double size) {
        // The value is a double, so 512 bytes show as "512.0B".
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // For example, 1572864 bytes gives 1536 KB; that is at least 1024, so one more division
        // gives 1.5 and the result "1.50MB".
        double value = size / 1024;
        int unit = 0;
        // The unit index stops at TB, so a larger size stays in TB with a value above 1024.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // BigDecimal(double) keeps the exact binary value of the double before rounding HALF_UP to
        // two places.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
