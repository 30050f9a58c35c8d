package com.obmevio.android.json;

import com.google.gson.Gson;
import com.obmevio.android.GsonHolder;

import java.lang.reflect.Type;

/**
 * JSON helpers over the SDK's Gson; an empty string reads as null.
 */
public final class JsonUtils {
    public static final Gson GSON = GsonHolder.gson;

    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Type type) {
        // A null or empty json gives null rather than an exception, so callers must check for it.
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
