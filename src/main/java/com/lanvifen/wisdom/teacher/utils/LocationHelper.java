/*
 * Wraps one Baidu LocationClient per instance. The constructor creates the client and gives it the
 * cached option set from buildOption. Listeners are registered and unregistered directly on that
 * client. start and stop share a lock with the constructor and check isStarted first, so calling
 * either one twice has no further effect.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    private LocationClient client = null;
    private LocationClientOption option;
    /**
     * Guards creation, start and stop of client.
     */
    private Object lock = new Object();

    public LocationHelper(Context ctx) {
        synchronized (lock) {
            if (client == null) {
                client = new LocationClient(ctx);
                client.setLocOption(buildOption());
            }
        }
    }

    /**
     * A null listener is not registered and gives false; any other listener is registered and
     * gives true.
     */
    public boolean registerListener(com.baidu.location.BDAbstractLocationListener locationListener) {
        boolean registered;
        if (locationListener != null) {
            registered = true;
            client.registerLocationListener(locationListener);
        } else {
            registered = false;
        }
        return registered;
    }

    public void unregisterListener(com.baidu.location.BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    public void start() {
        synchronized (lock) {
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    /**
     * Builds the option set once and caches it.
     */
    public LocationClientOption buildOption() {

        // The first call fills option and later calls return the same object, so changing it also
        // changes the set already given to the client.
        if (option == null) {

            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setScanSpan(1000);
            option.setIsNeedAddress(true);
            option.setIsNeedLocationDescribe(false);
            option.setNeedDeviceDirect(false);
            option.setLocationNotify(false);
            option.setIgnoreKillProcess(true);
            option.setIsNeedLocationDescribe(false);
            option.setIsNeedLocationPoiList(false);
            option.SetIgnoreCacheException(false);
            option.setOpenGps(true);
            option.setIsNeedAltitude(false);

        }
        return option;
    }

    public void stop() {
        synchronized (lock) {
            // Stopping only a started client means a second stop call does nothing.
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }
}
