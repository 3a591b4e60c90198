/*
 * Every public request method builds a Request through newRequest, which returns null for an
 * unparsable url. It hands that request and a BodyReader to enqueue. enqueue reports onStart, runs
 * the call on ConfigManager's shared client, turns every failure into a ResultException and reads
 * a successful body on OkHttp's thread. All later reports go through postIfActive on one
 * main-thread Handler, which drops them once the call is cancelled. Download progress is counted
 * inside its reader, and upload progress inside UploadBody, which wraps the multipart body.
 */
package com.lanvifen.http.common;

import android.os.Handler;
import android.os.Looper;

import com.lanvifen.http.common.interfaces.CallBack;
import com.lanvifen.http.common.interfaces.ProgressCallBack;
import com.lanvifen.http.okgoclient.ConfigManager;
import com.lanvifen.http.okgoclient.exception.ResultException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The HTTP facade: form posts, gets, downloads to a file and multipart uploads, all on the client of
 * ConfigManager. Each request reports onStart, then onSuccess or onError (always with a
 * ResultException), then onFinish, on the main thread. A request cancelled through cancelTag reports
 * nothing more.
 */
public class HttpProxy {
    /**
     * Minimum gap in milliseconds between two progress reports, so a fast transfer does not flood
     * the main thread.
     */
    private static final long REFRESH_TIME = 200;
    private static final HttpProxy instance = new HttpProxy();
    /**
     * Every result and progress report is delivered through this handler on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpProxy() {
    }

    public static HttpProxy getInstance() {
        return instance;
    }

    /**
     * Sends params as a form body.
     */
    public void post(String url, Object tag, Map<String, String> params, boolean useHttps, CallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are skipped rather than sent.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request.Builder builder = newRequest(url, null, tag, null, useHttps);
        // A null builder means the url did not parse; enqueue then reports the error instead of
        // sending anything.
        enqueue(builder == null ? null : builder.post(form.build()).build(), url, callBack, new TextReader());
    }

    /**
     * Sends params in the query string.
     */
    public void get(String url, Object tag, Map<String, String> params, boolean useHttps, CallBack callBack) {
        // GET parameters go into the URL through newRequest, which also skips null keys and
        // values.
        Request.Builder builder = newRequest(url, params, tag, null, useHttps);
        enqueue(builder == null ? null : builder.get().build(), url, callBack, new TextReader());
    }

    /**
     * Saves the body as destDir/fileName (the folder is made when missing) and reports that path to
     * onSuccess. A failed download leaves no file behind.
     */
    public void download(String url, Object tag, Map<String, String> headers, final String destDir,
                         final String fileName, boolean useHttps, final ProgressCallBack callBack) {
        Request.Builder builder = newRequest(url, null, tag, headers, useHttps);
        enqueue(builder == null ? null : builder.get().build(), url, callBack, new BodyReader() {
            @Override
            public String read(Call call, Response response) throws IOException {
                // Runs on an OkHttp thread once the response has succeeded; any IOException thrown
                // here reaches onError through onResponse.
                File dir = new File(destDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                ResponseBody body = response.body();
                // This is -1 when the server sends no length; the loop then never reports, and
                // only the final report is made.
                long total = body.contentLength();
                long current = 0;
                long lastRefresh = 0;
                boolean done = false;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        long now = System.currentTimeMillis();
                        // current < total keeps the last chunk out of the throttled reports, so
                        // only the report after the loop has current equal to total. For example,
                        // with total 20000 and 8192-byte reads, 8192 is reported at once because
                        // lastRefresh starts at 0. 16384 is reported only if 200 ms have passed,
                        // and 20000 is never reported here.
                        if (current < total && now - lastRefresh >= REFRESH_TIME) {
                            lastRefresh = now;
                            postProgress(call, callBack, current, total);
                        }
                    }
                    // Set only after the whole body was copied without an exception.
                    done = true;
                } finally {
                    if (!done) {
                        // A read or write failure leaves a partial file, which is removed before
                        // the exception goes on to onError.
                        file.delete();
                    }
                }
                // Made after the streams are closed: one report whose total is the bytes actually
                // written, whatever contentLength said.
                postProgress(call, callBack, current, current);
                return file.getAbsolutePath();
            }
        });
    }

    /**
     * Sends params as a multipart form: a File value as a file part named after the file, any other
     * value as text. onProgress follows the bytes sent.
     */
    public void upload(String url, Object tag, Map<String, String> headers, Map<String, Object> params,
                       boolean useHttps, ProgressCallBack callBack) {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        boolean empty = true;
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Files become binary parts named by their file name. Other non-null values become
                // text through String.valueOf, and null values are dropped.
                if (value instanceof File) {
                    File file = (File) value;
                    multipart.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    empty = false;
                } else if (value != null) {
                    multipart.addFormDataPart(entry.getKey(), String.valueOf(value));
                    empty = false;
                }
            }
        }
        Request.Builder builder = newRequest(url, null, tag, headers, useHttps);
        // With no usable part the request is not sent; enqueue(null) reports the invalid-request
        // error and needs no reader.
        if (builder == null || empty) {
            enqueue(null, url, callBack, null);
            return;
        }
        UploadBody body = new UploadBody(multipart.build(), callBack);
        // The call is stored only after enqueue returns, so writeTo may start first and see null;
        // postIfActive then delivers that progress without a cancellation check.
        body.call = enqueue(builder.post(body).build(), url, callBack, new TextReader());
    }

    /**
     * Cancels every queued or running request sent with this tag.
     */
    public void cancelTag(Object tag) {
        // A null tag cancels nothing.
        if (tag == null) {
            return;
        }
        Dispatcher dispatcher = ConfigManager.getInstance().getOkHttpClient().dispatcher();
        // Both lists are searched because a call is either still waiting for a dispatcher slot or
        // already running. This only works because enqueue uses this same client.
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * null when the url cannot be parsed. useHttps asks for https on named hosts; a LAN address
     * (http://&lt;ip&gt;/...) keeps its scheme.
     */
    private static Request.Builder newRequest(String url, Map<String, String> query, Object tag,
                                              Map<String, String> headers, boolean useHttps) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (useHttps && !isIpAddress(httpUrl.host())) {
            urlBuilder.scheme("https");
        }
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // header replaces any earlier value of the same name.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    private static boolean isIpAddress(String host) {
        // An IPv6 host contains a colon; an IPv4 host is digits and dots only.
        return host.contains(":") || host.matches("[0-9.]+");
    }

    /**
     * Turns a successful response into the string given to onSuccess; download writes a file, and
     * every other request reads text.
     */
    private interface BodyReader {
        /**
         * Runs on OkHttp's thread for a successful response; the result goes to onSuccess.
         */
        String read(Call call, Response response) throws IOException;
    }

    private static class TextReader implements BodyReader {
        @Override
        public String read(Call call, Response response) throws IOException {
            ResponseBody body = response.body();
            // The whole body is read into memory here, before onResponse closes the response.
            return body == null ? "" : body.string();
        }
    }

    /**
     * Returns the call, or null when the request could not be built (invalid url or nothing to
     * send); that is reported as an error.
     */
    private Call enqueue(Request request, String url, final CallBack callBack, final BodyReader reader) {
        // onStart always comes first: it runs at once on the main thread, and is posted from any
        // other thread.
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        if (request == null) {
            // Code 0 with a fixed user message; the url is kept only in the cause.
            final ResultException e = ResultException.createResultException(0, "请求无效", null, null,
                    new IllegalArgumentException("invalid request: " + url));
            // There is no call to cancel here, so nothing is checked. When enqueue runs on the
            // main thread, onStart, onError and onFinish all happen before it returns.
            onMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onError(e.getCode(), e);
                    callBack.onFinish();
                }
            });
            return null;
        }
        Call call = ConfigManager.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failWith(call, e);
            }

            // Takes the code and message from the exception type (-2 for a time-out, -1 for other
            // I/O, 0 for anything else) and adds the request URL.
            private void failWith(Call call, Exception e) {
                ResultException cause = new ResultException(e);
                fail(call, callBack, ResultException.createResultException(cause.getCode(), cause.getToast(), call.request(), null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response here frees the connection on every path, after the reader
                // has consumed the body.
                try (Response closing = response) {
                    if (!response.isSuccessful()) {
                        // For example, a 404 answer reaches onError with status 404 and the fixed
                        // server-error message; its body is never read.
                        fail(call, callBack, ResultException.createResultException(response.code(), "服务器异常，请稍后重试",
                                call.request(), response, new IOException("HTTP " + response.code() + " " + response.message())));
                        return;
                    }
                    // reader is never null here, because only the null-request path passes a null
                    // reader and it returns earlier.
                    final String result = reader.read(call, response);
                    postIfActive(call, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                            callBack.onFinish();
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    // A RuntimeException from the reader is caught too, so onFinish still follows;
                    // its code is 0.
                    failWith(call, e);
                }
            }
        });
        return call;
    }

    /**
     * onError and onFinish are posted as one runnable, so a cancel drops either both or neither.
     */
    private void fail(Call call, final CallBack callBack, final ResultException e) {
        postIfActive(call, new Runnable() {
            @Override
            public void run() {
                callBack.onError(e.getCode(), e);
                callBack.onFinish();
            }
        });
    }

    private void postProgress(Call call, final ProgressCallBack callBack, final long current, final long total) {
        postIfActive(call, new Runnable() {
            @Override
            public void run() {
                // For example, 4096 of 8192 bytes gives 0.5; an unknown or zero total gives 0.
                callBack.onProgress(total > 0 ? current * 1.0f / total : 0, current, total);
            }
        });
    }

    /**
     * Runs on the main thread unless the call has been cancelled by then.
     */
    private void postIfActive(final Call call, final Runnable action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check happens when the runnable runs, so a cancel made after posting still
                // suppresses it. The onFailure that a cancelled call receives is therefore silent.
                if (call == null || !call.isCanceled()) {
                    action.run();
                }
            }
        });
    }

    private void onMain(Runnable action) {
        // Runs directly when already on the main thread, so the order relative to the caller's own
        // main-thread work is kept.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /**
     * A request body that reports the bytes written to onProgress.
     */
    private class UploadBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressCallBack callBack;
        /**
         * Written by upload after enqueue and read on the thread that writes the body, hence
         * volatile.
         */
        private volatile Call call;

        UploadBody(RequestBody delegate, ProgressCallBack callBack) {
            this.delegate = delegate;
            this.callBack = callBack;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            // A fresh counter is made for each writeTo call, so a body written again starts
            // counting from zero.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long current;
                private long lastRefresh;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are counted only after they were passed on; a write that throws is not
                    // counted.
                    super.write(source, byteCount);
                    current += byteCount;
                    long now = System.currentTimeMillis();
                    // current == total forces the last report regardless of the 200 ms throttle.
                    if (current == total || now - lastRefresh >= REFRESH_TIME) {
                        lastRefresh = now;
                        postProgress(call, callBack, current, total);
                    }
                }
            });
            delegate.writeTo(counting);
            // The buffered wrapper holds the tail of the body until flushed; without this the last
            // bytes would neither reach sink nor be counted.
            counting.flush();
        }
    }
}
