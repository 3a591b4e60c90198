/* Stand-in for the Baidu location SDK (com.baidu.lbsyun:BaiduMapSDK_Location), an outside
 * location service that is not served here. The location comes from the Java system property
 * "wisdom.location", read on start, in the form "province,city,cityCode,latitude,longitude"
 * (e.g. "广东省,深圳市,340,22.543,114.058"); it is reported as a network fix. Without the
 * property, or with a malformed one, the result is a failed fix (locType 62, no location).
 * start delivers one result to the registered listeners on the main looper. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String TAG = "LocationClient";
    private static final String LOCATION_PROPERTY = "wisdom.location";
    /** The SDK's locType for "no location could be determined". */
    private static final int LOC_TYPE_FAILED = 62;

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * The context is ignored in this stub, unlike the SDK client, which needs it to reach its
     * location service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public synchronized void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        // Exactly one result is posted per start, whatever scanSpan asks for. A stop() before the
        // posted run drops it. The SDK instead keeps reporting every scanSpan ms while started
        // when scanSpan is 1000 or more.
        started = true;
        final BDLocation location = readLocation();
        Log.d(TAG, "start " + option + " -> locType " + location.getLocType());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BDAbstractLocationListener> targets;
                synchronized (LocationClient.this) {
                    if (!started) {
                        return;
                    }
                    targets = new ArrayList<>(listeners);
                }
                for (BDAbstractLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public synchronized void stop() {
        started = false;
    }

    private static BDLocation readLocation() {
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value != null) {
            String[] parts = value.split(",", -1);
            if (parts.length == 5) {
                try {
                    return new BDLocation(BDLocation.TypeNetWorkLocation, parts[0].trim(), parts[1].trim(), parts[2].trim(),
                            Double.parseDouble(parts[3].trim()), Double.parseDouble(parts[4].trim()));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "bad " + LOCATION_PROPERTY + ": " + value);
                }
            } else {
                Log.w(TAG, "bad " + LOCATION_PROPERTY + ": " + value);
            }
        }
        return new BDLocation(LOC_TYPE_FAILED, null, null, null, Double.MIN_VALUE, Double.MIN_VALUE);
    }
}
