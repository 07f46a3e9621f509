/*
 * Unfiltered logging under one fixed tag. Unlike Logger, it has no level check of its own.
 */
package com.lanrenia.sdk.utils;

import android.util.Log;

/**
 * EventTracker's log lines, all under one tag.
 */
public class Log2 {

    private static final String TAG = "EventTracker";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
