package com.lanvifen.wisdom.teacher;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The app under Robolectric (see robolectric.properties). The host gives the app no native
 * library folder, which Fresco's loader reads at start-up; this points it at an empty one.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        // One external storage folder for the whole run, emptied for each test: StoragePaths keeps
        // the path it first sees for good, and each test would otherwise get a folder of its own.
        File external = new File("target/robolectric-external").getAbsoluteFile();
        delete(external);
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        super.onCreate();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
