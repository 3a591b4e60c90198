/* Stand-in for OkGo 3.x (com.lzy.net:okgo), which is not served here: turns a Call into what
 * Request.adapt returns, e.g. an Observable. */
package com.lzy.okgo.adapter;

public interface CallAdapter<T, R> {

    R adapt(Call<T> call);
}
