/*
 * Hands out OkGo GET and HEAD requests bound to the shared OkHttp client from ConfigManager, so
 * every request it builds uses that client's settings instead of OkGo's default one.
 */
package com.lanvifen.http.okgoclient.rx;

import com.lanvifen.http.okgoclient.ConfigManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.HeadRequest;

/**
 * OkGo requests on the client of ConfigManager, for the URL as given. They are raw, so the caller
 * sets the body type through converter().
 */
public class RxHttp {
    /**
     * Eager singleton, created when the class loads; the private constructor keeps it the only
     * instance.
     */
    private static final RxHttp instance = new RxHttp();

    private RxHttp() {
    }

    public static RxHttp getInstance() {
        return instance;
    }

    public GetRequest get(String url) {
        return OkGo.get(url).client(ConfigManager.getInstance().getOkHttpClient());
    }

    public HeadRequest head(String url) {
        return OkGo.head(url).client(ConfigManager.getInstance().getOkHttpClient());
    }
}
