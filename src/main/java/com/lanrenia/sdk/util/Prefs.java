/*
 * Thin static wrapper over one private SharedPreferences file. prefsName must be set before the
 * first call, because every call opens the file by that name.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the SharedPreferences file named prefsName.
 */
public class Prefs {

    public static String prefsName;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply() commits to memory at once and writes to disk in the background, so a getString
        // right after already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getValue(Context context, String key) {
        return getString(context, key, null);
    }
}
