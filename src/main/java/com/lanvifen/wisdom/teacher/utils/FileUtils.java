/*
 * Path and file helpers on java.io.File: the name part of a URL, existence checks, recursive
 * deletion, renaming over an existing target, and directory creation. Through StringUtils, empty
 * or null paths make the checks return false instead of throwing.
 */
package com.lanvifen.wisdom.teacher.utils;

import java.io.File;

/**
 * File helpers. Some callers use older names for the same helper; each of those delegates.
 */
public class FileUtils {

    /**
     * The last path segment of the url, without query or fragment: ".../a/b.zip?x=1" gives
     * "b.zip".
     */
    public static String getFileName(String url) {
        if (StringUtils.isEmpty(url)) return "";
        String path = url;
        int cut = path.indexOf('?');
        // The query is cut before the fragment, so "x/b.zip?q=1#f" gives "b.zip". A URL with no
        // slash is returned whole, and one ending in a slash gives "".
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String fileNameFromUrl(String url) {
        return getFileName(url);
    }

    public static String getUrlFileName(String url) {
        return getFileName(url);
    }

    public static boolean exists(String path) {
        return StringUtils.isNotEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean delete(String path) {
        return StringUtils.isNotEmpty(path) && deleteFile(new File(path));
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        // Children go first, since File.delete removes only an empty directory; the result is that
        // of the final delete, so a child left behind makes it false.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Renames from to to, replacing an existing file at to.
     */
    public static boolean renameFile(String from, String to) {
        File src = new File(from);
        if (!src.exists()) return false;
        File dest = new File(to);
        // The target is removed first because renameTo onto an existing file fails on some
        // platforms; if this delete fails, renameTo alone decides the result.
        if (dest.exists()) dest.delete();
        return src.renameTo(dest);
    }

    /**
     * Creates the directory and its parents when missing; true when it exists afterwards.
     */
    public static boolean createDir(String dir) {
        if (StringUtils.isEmpty(dir)) return false;
        File file = new File(dir);
        // isDirectory comes first so that an existing directory returns true without calling
        // mkdirs, which returns false when it creates nothing; a regular file at that path gives
        // false.
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean prepareDir(String dir) {
        return createDir(dir);
    }

    public static boolean ensureDir(String dir) {
        return createDir(dir);
    }
}
