/*
 * Wraps Gson's internal map factory so map adapters accept either an object or an array start
 * token, the array form being the list of [key, value] pairs; any other value is skipped and read
 * as null.
 */
package com.lanvifen.dataparser.json.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonToken;

/**
 * Gson's map binding (an object, or an array of [key, value] pairs), except that any other value
 * (e.g. "") reads as null.
 */
public final class MapTypeAdapterFactory implements TypeAdapterFactory {

    private final com.google.gson.internal.bind.MapTypeAdapterFactory delegate;

    /**
     * complexMapKeySerialization is handed to the delegate unchanged and only affects how maps
     * with complex keys are written.
     */
    public MapTypeAdapterFactory(ConstructorConstructor constructorConstructor, boolean complexMapKeySerialization) {
        delegate = new com.google.gson.internal.bind.MapTypeAdapterFactory(constructorConstructor,
                complexMapKeySerialization);
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        TypeAdapter<T> adapter = delegate.create(gson, type);
        // Both start tokens are allowed because the delegate reads either form; a null adapter
        // lets Gson try its next factory.
        return adapter == null ? null
                : new LenientTypeAdapter<>(adapter, JsonToken.BEGIN_OBJECT, JsonToken.BEGIN_ARRAY);
    }
}
