/* Stand-in for OkGo 3.x (com.lzy.net:okgo), which is not served here: the base of the request
 * builders. It builds an okhttp3.Request from url, params and headers and runs it on the served
 * OkHttp 3.12. R is the concrete request type, so the setters chain. */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {
    protected String url;
    protected Object tag;
    protected OkHttpClient client;
    protected Converter<T> converter;
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    /**
     * Built on first use and dropped whenever the request changes.
     */
    private okhttp3.Request mRequest;

    /**
     * OkGo starts each request with the common params and headers set on OkGo and with default
     * Accept-Language and User-Agent headers; this stub starts with none.
     */
    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        mRequest = null;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
            mRequest = null;
        }
        return (R) this;
    }

    /**
     * With isReplace true (the default) a key keeps only its new value; with false the value is
     * added to those the key already has.
     */
    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params, boolean... isReplace) {
        if (params != null) {
            boolean replace = isReplace.length == 0 || isReplace[0];
            for (Map.Entry<String, String> entry : params.entrySet()) {
                List<String> values = this.params.get(entry.getKey());
                if (values == null || replace) {
                    values = new ArrayList<>();
                    this.params.put(entry.getKey(), values);
                }
                if (entry.getValue() != null) {
                    values.add(entry.getValue());
                }
            }
            mRequest = null;
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public OkHttpClient getClient() {
        return client != null ? client : OkGo.getInstance().getOkHttpClient();
    }

    /**
     * The OkHttp request this builder stands for; an invalid url throws IllegalArgumentException.
     */
    public okhttp3.Request getRequest() {
        if (mRequest == null) {
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            if (httpUrl == null) {
                throw new IllegalArgumentException("invalid url: " + url);
            }
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    urlBuilder.addQueryParameter(entry.getKey(), value);
                }
            }
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build()).tag(tag);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
            mRequest = generateRequest(builder);
        }
        return mRequest;
    }

    /**
     * Sets the method (and body) on a builder that already carries url, params, headers and tag.
     */
    protected abstract okhttp3.Request generateRequest(okhttp3.Request.Builder builder);

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(new Call<T>() {
            private volatile okhttp3.Call rawCall;
            private volatile boolean canceled;

            @Override
            public Response<T> execute() {
                okhttp3.Call call = null;
                try {
                    call = rawCall = getClient().newCall(getRequest());
                    if (canceled) {
                        call.cancel();
                    }
                    try (okhttp3.Response response = call.execute()) {
                        // Any code outside 200 to 299 fails here with a plain IOException and no
                        // conversion, whereas OkGo fails only on 404 and 5xx, with its
                        // HttpException, and converts the body of other codes.
                        if (!response.isSuccessful()) {
                            return Response.error(false, call, response,
                                    new IOException("HTTP " + response.code() + " " + response.message()));
                        }
                        return Response.success(false, converter.convertResponse(response), call, response);
                    }
                } catch (Throwable e) {
                    return Response.error(false, call, null, e);
                }
            }

            @Override
            public void cancel() {
                canceled = true;
                okhttp3.Call call = rawCall;
                if (call != null) {
                    call.cancel();
                }
            }

            @Override
            public boolean isCanceled() {
                return canceled;
            }
        });
    }
}
