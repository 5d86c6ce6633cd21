package com.talveto.penzai.httputils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * JSON helpers that never throw on missing or mistyped values: each opt method returns its default
 * instead.
 */
public class GsonJsonUtil {

    /** 默认配置：null 字段不输出 */
    public static Gson mGson = new Gson();

    /**
     * Parses any JSON text; the type is chosen by the caller's assignment. Null, blank or broken
     * text gives JsonNull.
     */
    @SuppressWarnings("unchecked")
    public static <T extends JsonElement> T parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return (T) JsonNull.INSTANCE;
        }
        try {
            // The cast is unchecked: assigning the result to the wrong type, e.g. JsonObject from
            // "[1]", throws at the caller.
            return (T) new JsonParser().parse(json);
        } catch (JsonParseException e) {
            return (T) JsonNull.INSTANCE;
        }
    }

    /**
     * The element itself when it is an object, otherwise a new empty object, never null.
     */
    public static JsonObject optJsonObject(JsonElement element) {
        // A new object on each call, so writing into a default never touches the element.
        return optJsonObject(element, new JsonObject());
    }

    public static JsonObject optJsonObject(JsonElement element, JsonObject def) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : def;
    }

    public static JsonArray optJsonArray(JsonElement element, JsonArray def) {
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : def;
    }

    /**
     * "" when the element is missing or null.
     */
    public static String optString(JsonElement element) {
        return optString(element, "");
    }

    /**
     * Text of a primitive (numbers as written), JSON text of an object or array, def when missing
     * or null.
     */
    public static String optString(JsonElement element, String def) {
        if (element == null || element.isJsonNull()) {
            return def;
        }
        // A number keeps its written form, e.g. 1.50 stays "1.50"; a boolean gives "true".
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static int optInt(JsonElement element) {
        return optInt(element, 0);
    }

    /**
     * A number, or a string holding one, as int; def for anything else.
     */
    public static int optInt(JsonElement element, int def) {
        // getAsNumber would throw on a boolean, so booleans take def.
        if (element == null || !element.isJsonPrimitive() || element.getAsJsonPrimitive().isBoolean()) {
            return def;
        }
        try {
            // Fractions are cut off, e.g. 12.9 or "12.9" gives 12; non-numeric text lands in the
            // catch.
            return element.getAsNumber().intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
