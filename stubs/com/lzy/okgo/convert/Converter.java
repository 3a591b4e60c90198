/* Stand-in for OkGo 3.x (com.lzy.net:okgo), which is not served here: turns a raw OkHttp response
 * into the body type of a request. */
package com.lzy.okgo.convert;

public interface Converter<T> {

    T convertResponse(okhttp3.Response response) throws Throwable;
}
