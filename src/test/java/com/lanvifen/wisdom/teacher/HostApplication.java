package com.lanvifen.wisdom.teacher;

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
        super.onCreate();
    }
}
