/*
 * Reads and writes typed values in a single private SharedPreferences file, opened by name on each
 * call rather than held. Each getter passes its default straight to SharedPreferences. Each writer
 * saves with apply, which updates memory at once and writes the file in the background.
 */
package com.symezo.subjectone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class PreferenceUtils {
    /**
     * Every method uses this one file, so keys must be unique across the whole app.
     */
    private static final String FILE_NAME = "subjectone_settings";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 when the key is missing.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading a key that was stored under another type throws ClassCastException in
        // SharedPreferences.
        return getPreferences(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    /**
     * null when the key is missing.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * An alias of putInt, so callers can write put(context, key, value) for ints and strings
     * alike.
     */
    public static void put(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void put(Context context, String key, String value) {
        // In SharedPreferences a null value removes the key, so getString then returns null.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
