/*
 * Guards a wrapped adapter by peeking at the next token. JSON null, and any value whose start
 * token is not one of the accepted kinds, read as null; every other value and all writing go to
 * the wrapped adapter.
 */
package com.lanvifen.dataparser.json.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a value only when the JSON has the expected shape. Anything else, e.g. "" or [] sent
 * where an object belongs, is skipped and read as null instead of failing the whole parse.
 */
final class LenientTypeAdapter<T> extends TypeAdapter<T> {

    private final TypeAdapter<T> delegate;
    private final JsonToken expected;
    /**
     * Second accepted start token; null when only one kind is accepted, which works because a
     * peeked token is never null.
     */
    private final JsonToken alsoExpected;

    LenientTypeAdapter(TypeAdapter<T> delegate, JsonToken expected, JsonToken alsoExpected) {
        this.delegate = delegate;
        this.expected = expected;
        this.alsoExpected = alsoExpected;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        delegate.write(out, value);
    }

    @Override
    public T read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token != expected && token != alsoExpected) {
            // skipValue consumes the whole mismatched value, nested content included, so the
            // reader stays positioned at the next field; e.g. {} where an array is expected is
            // skipped and null returned.
            in.skipValue();
            return null;
        }
        return delegate.read(in);
    }
}
