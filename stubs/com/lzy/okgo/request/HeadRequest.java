/* Stand-in for OkGo 3.x (com.lzy.net:okgo), which is not served here: a HEAD request (headers
 * only, e.g. to learn a file's length); params go into the query string. */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class HeadRequest<T> extends Request<T, HeadRequest<T>> {

    public HeadRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest(okhttp3.Request.Builder builder) {
        return builder.head().build();
    }
}
