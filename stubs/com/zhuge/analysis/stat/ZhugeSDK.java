/* Stand-in for the Zhuge analytics SDK (com.zhuge.analysis:zhugeio), an outside service that is
 * not served here: records identify and track events in memory (timed events get their duration)
 * and logs them when flushed. */
package com.zhuge.analysis.stat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhugeSDK {

    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK instance = new ZhugeSDK();

    private final Map<String, Long> trackStarts = new HashMap<>();
    private final List<String> pendingEvents = new ArrayList<>();
    private String userId;

    private ZhugeSDK() {
    }

    public static ZhugeSDK getInstance() {
        return instance;
    }

    public synchronized void identify(Context context, String uid, JSONObject properties) {
        userId = uid;
        record("identify", uid, properties);
    }

    public synchronized void track(Context context, String eventName, JSONObject properties) {
        record("track", eventName, properties);
    }

    public synchronized void startTrack(String eventName) {
        trackStarts.put(eventName, SystemClock.elapsedRealtime());
    }

    /**
     * Ends the timing that startTrack opened under the same name; without one nothing is recorded.
     */
    public synchronized void endTrack(String eventName, JSONObject properties) {
        Long start = trackStarts.remove(eventName);
        if (start == null) {
            Log.w(TAG, "endTrack without startTrack: " + eventName);
            return;
        }
        JSONObject withDuration = new JSONObject();
        try {
            if (properties != null) {
                withDuration = new JSONObject(properties.toString());
            }
            withDuration.put("duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
        } catch (JSONException e) {
            Log.w(TAG, "endTrack " + eventName, e);
        }
        record("track", eventName, withDuration);
    }

    /**
     * Sends the recorded events; here they go to the log.
     */
    public synchronized void flush(Context context) {
        for (String event : pendingEvents) {
            Log.i(TAG, "flush uid=" + userId + " " + event);
        }
        pendingEvents.clear();
    }

    private void record(String type, String name, JSONObject properties) {
        pendingEvents.add(type + " " + name + " " + (properties == null ? "{}" : properties.toString()));
    }
}
