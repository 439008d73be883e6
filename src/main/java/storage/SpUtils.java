/*
 * Static getters and setters over the private SharedPreferences file "idphoto_sp". It is opened
 * through the application context, so the same file is used whatever context is passed. Every
 * write goes through apply, which updates memory at once and writes to disk in the background, so
 * a read right after a put sees the new value.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 * A null context reads the default value and writes nothing.
 */
public final class SpUtils {
    private static final String FILE_NAME = "idphoto_sp";

    private SpUtils() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) return defValue;
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) return;
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null) return defValue;
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) return;
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        if (context == null) return defValue;
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null) return;
        sp(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) return defValue;
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) return;
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String by its type; anything else is stored as its
     * toString(), and null removes the key.
     */
    public static void put(Context context, String key, Object value) {
        if (context == null) return;
        SharedPreferences.Editor editor = sp(context).edit();
        // A null value removes the key, so a later get returns the caller's default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // One apply for the whole edit, so the removal or put is committed in a single step.
        editor.apply();
    }
}
