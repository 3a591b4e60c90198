/*
 * Owns the single OkHttpClient that HttpProxy sends and cancels requests on, created lazily with
 * 30-second timeouts. An interceptor on that client passes every request through pointAtServer.
 * pointAtServer may reroute the request according to a system property read anew each time.
 * isPointedAtServer holds the shared test that decides when rerouting applies. Config holds the
 * default download folder.
 */
package com.lanvifen.http.okgoclient;

import android.os.Environment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Client configuration: the one OkHttpClient every request of the network layer runs on, and the
 * default download folder.
 */
public class ConfigManager {
    /**
     * The one setting: when the system property is set (e.g. "http://127.0.0.1:18080"), requests to
     * any host ending in ".example" go to that scheme, host and port instead.
     */
    private static final String SERVER_PROPERTY = "wisdom.server";

    private static final ConfigManager instance = new ConfigManager();
    private final Config config = new Config();
    /**
     * Created on first use and kept for the life of the process. Every caller gets the same
     * client, which lets cancelTag find calls through its dispatcher.
     */
    private OkHttpClient okHttpClient;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * synchronized so that two threads asking at once cannot build two clients.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            // A time-out surfaces as an InterruptedIOException, which ResultException codes as -2.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
                            // Every request made on this client is rewritten here before it is
                            // sent.
                            return chain.proceed(pointAtServer(chain.request()));
                        }
                    })
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Applies the setting, read on every request. The URL in the code stays as written; the
     * request keeps the original host in its Host header, as if the name resolved to this server.
     * LAN addresses and other hosts are untouched.
     */
    private static Request pointAtServer(Request request) {
        HttpUrl url = request.url();
        if (!isPointedAtServer(url)) {
            return request;
        }
        // isPointedAtServer has just checked that the property parses.
        HttpUrl target = HttpUrl.parse(System.getProperty(SERVER_PROPERTY));
        HttpUrl redirected = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return request.newBuilder().url(redirected).header("Host", url.host()).build();
    }

    /**
     * Whether the setting sends this URL elsewhere; the web container asks, to fetch such pages
     * through this client.
     */
    public static boolean isPointedAtServer(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // A null url, an unset property or a property that does not parse all mean no rerouting.
        return url != null && server != null && HttpUrl.parse(server) != null
                && url.host().endsWith(".example");
    }

    public static class Config {
        /**
         * Fixed when Config is created, together with the ConfigManager instance. It is the
         * external storage path plus download and a trailing separator, so a file name can be
         * appended directly.
         */
        private String folder = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "download" + File.separator;

        /**
         * Where a download goes when it names no folder.
         */
        public String getFolder() {
            return folder;
        }
    }
}
