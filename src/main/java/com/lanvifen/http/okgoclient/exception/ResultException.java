/*
 * Carries a failed request to the callbacks as one exception type. The public constructor derives
 * the code and user message from the exception type alone, for failures that have no request at
 * hand. createResultException takes an explicit code and message and records the URL. getToastCode
 * and getToastMessage return the same fields as getCode and getToast.
 */
package com.lanvifen.http.okgoclient.exception;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * A failed request as the callers see it: a code (the HTTP status for an error answer, -1 for a
 * network failure, -2 for a time-out, 0 otherwise), a message for the user and the request URL.
 */
public class ResultException extends Exception {
    private final int code;
    private final String toast;
    private final String requestUrl;

    public ResultException(Throwable throwable) {
        // Leaves the URL null, so callers that have a request wrap this with
        // createResultException.
        this(codeOf(throwable), toastOf(throwable), null, throwable);
    }

    private ResultException(int code, String toast, String requestUrl, Throwable throwable) {
        // The toast is also the exception message, so getMessage returns it.
        super(toast, throwable);
        this.code = code;
        this.toast = toast;
        this.requestUrl = requestUrl;
    }

    /**
     * The URL is taken from the request, or from the response when no request is given.
     */
    public static ResultException createResultException(int code, String toast, okhttp3.Request request,
                                                        okhttp3.Response response, Throwable throwable) {
        String url = null;
        if (request != null) {
            url = request.url().toString();
        } else if (response != null) {
            url = response.request().url().toString();
        }
        return new ResultException(code, toast, url, throwable);
    }

    private static int codeOf(Throwable throwable) {
        // Tested before IOException because InterruptedIOException is a subclass of it; a socket
        // time-out lands here as -2.
        if (throwable instanceof InterruptedIOException) {
            return -2;
        }
        // Anything that is not an IOException, such as a RuntimeException, gets 0.
        return throwable instanceof IOException ? -1 : 0;
    }

    private static String toastOf(Throwable throwable) {
        if (throwable instanceof InterruptedIOException) {
            return "网络连接超时，请稍后重试";
        }
        // Every other throwable, I/O or not, gets the general network message.
        return "网络异常，请检查网络设置后重试";
    }

    public int getCode() {
        return code;
    }

    public String getToast() {
        return toast;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * The code shown with the message; the same as getCode().
     */
    public int getToastCode() {
        return code;
    }

    /**
     * The message for the user; the same as getToast().
     */
    public String getToastMessage() {
        return toast;
    }
}
