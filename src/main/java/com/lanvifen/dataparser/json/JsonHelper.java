/*
 * Provides static JSON parse and serialize helpers over one lazily built Gson. That Gson registers
 * custom adapters for primitives, strings, reflective objects, collections and maps ahead of
 * Gson's built-in ones. These factories need the builder's private instanceCreators map, which is
 * read by reflection. fromJsonList parses a top-level array one element at a time.
 */
package com.lanvifen.dataparser.json;

import com.lanvifen.dataparser.json.gson.CollectionTypeAdapterFactory;
import com.lanvifen.dataparser.json.gson.MapTypeAdapterFactory;
import com.lanvifen.dataparser.json.gson.PrimitiveTypeAdapters;
import com.lanvifen.dataparser.json.gson.ReflectiveTypeAdapterFactory;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON解析工具<br>
 * 初始化Gson引擎，注册自定义的类型解析器。
 */
public class JsonHelper {
    private static Gson getGson() {
        return GsonHolder.gson;
    }

    /**
     * 使用静态内部类进行初始化
     */
    private static class GsonHolder {
        /**
         * The JVM initializes GsonHolder on the first getGson call, so createGson runs exactly
         * once, with thread-safe initialization and no explicit locking.
         */
        private static Gson gson = createGson();
    }

    /**
     * 创建Gson并注册自定义的类型解析器。
     */
    private static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        try {
            // 取出 GsonBuilder 类中 instanceCreators 字段
            Field field = GsonBuilder.class.getDeclaredField("instanceCreators");
            field.setAccessible(true);
            Map instanceCreators = (Map) field.get(gsonBuilder);

            // Each numeric type binds both its primitive and its boxed class to a
            // PrimitiveTypeAdapters number adapter, each with its own argument.
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Byte.TYPE, Byte.class, PrimitiveTypeAdapters.numberAdapter(0)));
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Short.TYPE, Short.class, PrimitiveTypeAdapters.numberAdapter(1)));
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Integer.TYPE, Integer.class, PrimitiveTypeAdapters.numberAdapter(2)));
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Long.TYPE, Long.class, PrimitiveTypeAdapters.numberAdapter(3)));
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Float.TYPE, Float.class, PrimitiveTypeAdapters.numberAdapter(4)));
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Double.TYPE, Double.class, PrimitiveTypeAdapters.numberAdapter(5)));
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Boolean.TYPE, Boolean.class, PrimitiveTypeAdapters.booleanAdapter()));
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(String.class, PrimitiveTypeAdapters.stringAdapter()));
            // Field names map to JSON keys unchanged, and fields are excluded only by the default
            // Excluder rules.
            gsonBuilder.registerTypeAdapterFactory(new ReflectiveTypeAdapterFactory(new ConstructorConstructor(instanceCreators), FieldNamingPolicy.IDENTITY, Excluder.DEFAULT));

            // 添加内置集合解析Factory
            gsonBuilder.registerTypeAdapterFactory(new CollectionTypeAdapterFactory(new ConstructorConstructor(instanceCreators)));
            gsonBuilder.registerTypeAdapterFactory(new MapTypeAdapterFactory(new ConstructorConstructor(instanceCreators), true));
            gsonBuilder.enableComplexMapKeySerialization();
        } catch (Exception e) {
            // A failure is only printed. create still runs, so callers get a Gson holding whatever
            // registrations succeeded before the failure.
            e.printStackTrace();
        }
        return gsonBuilder.create();
    }

    /**
     * json解析为实体bean
     *
     * @param jsonString json字符串
     * @param cls        解析类型
     */
    public static <T> T fromJson(String jsonString, Class<T> cls) {
        return getGson().fromJson(jsonString, cls);
    }

    /**
     * json解析为实体bean
     *
     * @param jsonString json字符串
     * @param cls        解析类型
     */
    public static <T> T parse(String jsonString, Class<T> cls) {
        // Alias of fromJson(String, Class), used by fromJsonList for each element.
        return fromJson(jsonString, cls);
    }

    /**
     * json解析为实体bean
     *
     * @param jsonString json字符串
     * @param type       解析类型
     */
    public static <T> T fromJson(String jsonString, Type type) {
        return getGson().fromJson(jsonString, type);
    }

    /**
     * json解析为实体类
     *
     * @param reader json的reader
     * @param type   解析类型
     */
    public static <T> T fromJson(JsonReader reader, Type type) {
        return getGson().fromJson(reader, type);
    }

    /**
     * 实体bean转为json字符串
     *
     * @param object 实体类bean
     */
    public static String toJson(Object object) {
        return getGson().toJson(object);
    }

    /**
     * json字符串解析为实体集合
     *
     * @param jsonString json字符串
     * @param cls        集合元素的类型
     * @param <T>        元素类型
     * @return 解析后的集合
     */
    public static <T> List<T> fromJsonList(String jsonString, Class<T> cls) {
        try {
            JSONArray topJsonArray = new JSONArray(jsonString);
            int size = topJsonArray.length();
            List<T> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // getString returns objects and arrays as their JSON text, and Gson then parses
                // that text. For example, [{"a":1},{"a":2}] leads to two parses, of {"a":1} and of
                // {"a":2}.
                list.add(parse(topJsonArray.getString(i), cls));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
