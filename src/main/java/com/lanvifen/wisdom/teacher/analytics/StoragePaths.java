/*
 * Builds fixed folder paths under one app root on external storage, resolved once when the class
 * loads.
 */
package com.lanvifen.wisdom.teacher.analytics;

import android.os.Environment;

public class StoragePaths {
    public static final String rootDir = Environment.getExternalStorageDirectory() + "/eduapp/wistea";
    /**
     * Subfolder paths end with a slash so a file name can be appended directly; rootDir has none.
     */
    public static final String packageDir = rootDir + "/package/";
    public static final String tempDir = rootDir + "/temp/";
    public static String customDir;

    public static final String imagesDir = rootDir + "/images/";
    public static final String pptDir = rootDir + "/ppt/";
    public static final String soundDir = rootDir + "/sound/";
    public static final String videoDir = rootDir + "/video/";
    public static final String webpkgDir = rootDir + "/webpkg/";
    public static final String offpkgDir = rootDir + "/offpkg/";

}
