/* Stand-in for OkGo 3.x (com.lzy.net:okgo), which is not served here: the request factory, on the
 * served OkHttp 3.12. Only the members the app calls. */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.HeadRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo instance = new OkGo();
    private OkHttpClient okHttpClient;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return instance;
    }

    /**
     * The client of requests that were given none through client(OkHttpClient).
     */
    public synchronized OkHttpClient getOkHttpClient() {
        // Built with OkHttp's own defaults, while OkGo's default client is built with its own
        // settings, such as 60-second timeouts, so a request here times out sooner.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> HeadRequest<T> head(String url) {
        return new HeadRequest<>(url);
    }
}
