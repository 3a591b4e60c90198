/*
 * Restricts Gson's reflective field binding to application classes and wraps each resulting
 * adapter in LenientTypeAdapter, with BEGIN_OBJECT as the only accepted start. A bean field that
 * receives "", a number or an array is therefore skipped and set to null. Types that isBean
 * rejects return null and fall through to later factories.
 */
package com.lanvifen.dataparser.json.gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.JsonAdapterAnnotationTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonToken;

import java.util.Collection;
import java.util.Map;

/**
 * Field-by-field binding of the app's own classes (Gson's reflective binding), tolerant of a
 * wrong-typed value: a bean that arrives as "", a number or an array reads as null.
 * <p>
 * It is registered ahead of Gson's built-in adapters, so it leaves alone every type those handle
 * (JDK and platform classes, enums, arrays, collections, maps, interfaces).
 */
public final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {

    private final com.google.gson.internal.bind.ReflectiveTypeAdapterFactory delegate;

    public ReflectiveTypeAdapterFactory(ConstructorConstructor constructorConstructor,
                                        FieldNamingStrategy fieldNamingPolicy, Excluder excluder) {
        // The annotation factory passed in lets the delegate honour @JsonAdapter placed on
        // individual fields.
        delegate = new com.google.gson.internal.bind.ReflectiveTypeAdapterFactory(constructorConstructor,
                fieldNamingPolicy, excluder, new JsonAdapterAnnotationTypeAdapterFactory(constructorConstructor));
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // The check runs before the delegate is asked, because the delegate's reflective binding
        // would otherwise also claim JDK and platform classes.
        if (!isBean(type.getRawType())) {
            return null;
        }
        TypeAdapter<T> adapter = delegate.create(gson, type);
        return adapter == null ? null : new LenientTypeAdapter<>(adapter, JsonToken.BEGIN_OBJECT, null);
    }

    private static boolean isBean(Class<?> raw) {
        if (raw.isPrimitive() || raw.isArray() || raw.isInterface() || raw.isEnum()
                || Collection.class.isAssignableFrom(raw) || Map.class.isAssignableFrom(raw)
                || raw.isAnnotationPresent(JsonAdapter.class)) {
            return false;
        }
        String name = raw.getName();
        return !(name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android."));
    }
}
