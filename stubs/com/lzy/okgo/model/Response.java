/* Stand-in for OkGo 3.x (com.lzy.net:okgo), which is not served here: the outcome of one call,
 * either a converted body or the exception that ended it. */
package com.lzy.okgo.model;

public class Response<T> {
    private T body;
    private Throwable throwable;
    private boolean isFromCache;
    /**
     * Stored, but this stub has no getRawCall() or getRawResponse() as OkGo's Response has, nor
     * code() or isSuccessful().
     */
    private okhttp3.Call rawCall;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(boolean isFromCache, T body, okhttp3.Call rawCall, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.isFromCache = isFromCache;
        response.body = body;
        response.rawCall = rawCall;
        response.rawResponse = rawResponse;
        return response;
    }

    public static <T> Response<T> error(boolean isFromCache, okhttp3.Call rawCall, okhttp3.Response rawResponse, Throwable throwable) {
        Response<T> response = new Response<>();
        response.isFromCache = isFromCache;
        response.rawCall = rawCall;
        response.rawResponse = rawResponse;
        response.throwable = throwable;
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return throwable;
    }

    /**
     * This stand-in keeps no cache, so every response comes from the network.
     */
    public boolean isFromCache() {
        return isFromCache;
    }
}
