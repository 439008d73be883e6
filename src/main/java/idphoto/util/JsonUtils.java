/*
 * Parses and writes JSON with the Gson instance from KtExtsKt.getGson. The Class overload forwards
 * to the Type overload, so both share its empty-text and parse-error handling.
 */
package idphoto.util;

import android.text.TextUtils;

import com.evrato.idphoto.utils.KtExtsKt;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON over the app's shared Gson. fromJson answers null for empty or malformed text.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return KtExtsKt.getGson().fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object obj) {
        return KtExtsKt.getGson().toJson(obj);
    }
}
