/*
 * Wraps one private preferences file, which sp() opens again on every call. put and get pick the
 * typed accessor from the value's class, so a key must be read with a default of the same kind it
 * was written with. Writes use apply(), so they return before reaching disk.
 */
package com.lanrilia.gobang.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small values (consent, token, flags) in the app's SharedPreferences.
 */
public class AppSharedUtil {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Every type but Integer, Boolean and Long included, is stored as its text form, and a
            // null value becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return sp(context).getInt(key, (Integer) defaultValue);
        }
        return sp(context).getString(key, String.valueOf(defaultValue));
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
