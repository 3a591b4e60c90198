/*
 * Builds OkGo GET requests on ConfigManager's shared client after upgrading the URL scheme.
 */
package com.lanvifen.http.okgoclient.rx;

import com.lanvifen.http.okgoclient.ConfigManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

/**
 * Like RxHttp, over HTTPS: an http:// URL is requested as https://.
 */
public class RxHttps {
    private static final RxHttps instance = new RxHttps();

    private RxHttps() {
    }

    public static RxHttps getInstance() {
        return instance;
    }

    public GetRequest get(String url) {
        String secureUrl = url != null && url.startsWith("http://") ? "https://" + url.substring(7) : url;
        return OkGo.get(secureUrl).client(ConfigManager.getInstance().getOkHttpClient());
    }
}
