/* Stand-in for ResourceManager of an in-house core module (common.lib.core), which is not in this
 * tree: the holder of shared resources that a screen releases when it is destroyed. Nothing in
 * this app registers resources with it, so release has nothing to free beyond its record. */
package common.lib.core.base.manager;

import android.util.Log;

public class ResourceManager {

    private static final ResourceManager instance = new ResourceManager();

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return instance;
    }

    public void release() {
        Log.d("ResourceManager", "release");
    }
}
