/* Stand-in for the Bugtags SDK (com.bugtags.library:bugtags-lib), an outside bug-reporting
 * service that is not served here: keeps the user data in memory and logs the session calls. */
package com.bugtags.library;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

public class Bugtags {

    private static final String TAG = "Bugtags";
    /**
     * Kept only in this map and never sent, whereas the service attaches user data to the bug
     * reports it uploads.
     */
    private static final Map<String, String> userData = new HashMap<>();

    public static void onResume(Activity activity) {
        Log.v(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.v(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    /**
     * The service records touches to replay them with a report; here they are only logged.
     */
    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Log.v(TAG, "touch " + activity.getClass().getSimpleName() + " (" + event.getX() + "," + event.getY() + ")");
        }
    }

    public static synchronized void setUserData(String key, String value) {
        userData.put(key, value);
        Log.d(TAG, "setUserData " + key);
    }
}
