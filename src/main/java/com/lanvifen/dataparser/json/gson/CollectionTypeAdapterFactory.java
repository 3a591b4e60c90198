/*
 * Wraps Gson's internal collection factory so every collection adapter it produces reads through
 * LenientTypeAdapter, with BEGIN_ARRAY as the only accepted start token; writing goes straight to
 * the wrapped adapter.
 */
package com.lanvifen.dataparser.json.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonToken;

/**
 * Gson's collection binding, except that a value that is not a JSON array (e.g. "" or {}) reads
 * as null.
 */
public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {

    private final com.google.gson.internal.bind.CollectionTypeAdapterFactory delegate;

    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        delegate = new com.google.gson.internal.bind.CollectionTypeAdapterFactory(constructorConstructor);
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        TypeAdapter<T> adapter = delegate.create(gson, type);
        // A null from the delegate means the type is not a collection, so Gson moves on to its
        // next factory.
        return adapter == null ? null : new LenientTypeAdapter<>(adapter, JsonToken.BEGIN_ARRAY, null);
    }
}
