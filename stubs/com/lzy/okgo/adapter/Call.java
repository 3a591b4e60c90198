/* Stand-in for OkGo 3.x (com.lzy.net:okgo), which is not served here: one execution of a request,
 * handed to a CallAdapter. */
package com.lzy.okgo.adapter;

import com.lzy.okgo.model.Response;

public interface Call<T> {

    /**
     * Runs the request on the calling thread. Failures come back inside the Response.
     */
    Response<T> execute();

    void cancel();

    boolean isCanceled();
}
