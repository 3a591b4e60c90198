/*
 * Turns an OkHttp response into the type argument captured from an anonymous subclass. That one
 * type picks the result: the raw response, the body text, or a Gson parse of the body.
 */
package com.lanvifen.http.okgoclient.rx.convert;

import com.google.gson.Gson;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Converts a response to T, which is read from the anonymous subclass
 * ({@code new JsonConvert<Foo>(){}}): okhttp3.Response gives the response itself (e.g. for the
 * headers of a HEAD request), String the body text, any other type the body parsed as JSON.
 */
public abstract class JsonConvert<T> implements Converter<T> {
    private final Type type;

    protected JsonConvert() {
        // Needs a direct subclass that names a concrete argument; a subclass that is not
        // parameterized makes this cast throw ClassCastException at construction.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(Response response) throws Throwable {
        if (type == Response.class) {
            return (T) response;
        }
        ResponseBody body = response.body();
        // A response without a body gives null for both String and JSON types; the Response case
        // never reaches this check.
        if (body == null) {
            return null;
        }
        if (type == String.class) {
            return (T) body.string();
        }
        // The body is streamed to Gson, so it is read once and not kept as a string.
        return new Gson().fromJson(body.charStream(), type);
    }
}
