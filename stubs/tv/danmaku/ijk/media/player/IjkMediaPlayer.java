/* Stand-in for ijkplayer (tv.danmaku.ijk.media:ijkplayer-java), which is not served here: the
 * native FFmpeg player is not available, so loading its libraries and its profiler are no-ops
 * that only log. */
package tv.danmaku.ijk.media.player;

import android.util.Log;

public class IjkMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";
    private static boolean librariesLoaded;

    /**
     * libLoader is ignored; ijkplayer loads its native libraries through it.
     */
    public static synchronized void loadLibrariesOnce(Object libLoader) {
        if (!librariesLoaded) {
            librariesLoaded = true;
            Log.i(TAG, "native libraries not available; nothing loaded");
        }
    }

    public static void native_profileBegin(String libName) {
        Log.d(TAG, "profileBegin " + libName);
    }

    public static void native_profileEnd() {
        Log.d(TAG, "profileEnd");
    }
}
