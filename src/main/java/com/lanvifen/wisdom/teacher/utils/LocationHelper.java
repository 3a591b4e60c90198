package com.lanvifen.wisdom.teacher.utils;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    private LocationClient client = null;
    private LocationClientOption option;
    private Object lock = new Object();

    public LocationHelper(Context ctx) {
        synchronized (lock) {
            if (client == null) {
                client = new LocationClient(ctx);
                client.setLocOption(buildOption());
            }
        }
    }

    public boolean registerListener(com.baidu.location.c_2 locationListener) {
        boolean addr;
        if (locationListener != null) {
            addr = true;
            client.a(locationListener);
        } else {
            addr = false;
        }
        return addr;
    }

    public void unregisterListener(com.baidu.location.c_2 listener) {
        if (listener != null) {
            client.b(listener);
        }
    }

    public void start() {
        synchronized (lock) {
            if (client != null && client.a()) {
                client.d();
            }
        }
    }

    /**
     * Builds the option set once and caches it.
     */
    public LocationClientOption buildOption() {

        if (option == null) {

            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.a("bd09ll");
            option.a(1000);
            option.c(true);
            option.e(false);
            option.h(false);
            option.g(false);
            option.b(true);
            option.e(false);
            option.f(false);
            option.a(false);
            option.i(true);
            option.d(false);

        }
        return option;
    }

    public void stop() {
        synchronized (lock) {
            if (client != null && !client.a()) {
                client.c();
            }
        }
    }
}
