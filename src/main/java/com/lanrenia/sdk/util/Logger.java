/*
 * Level-filtered log facade for the SDK. The threshold lives in one static field shared by every
 * caller.
 */
package com.lanrenia.sdk.util;

import android.util.Log;

import com.lanrenia.sdk.config.SdkConfig;

/**
 * Writes a line when its level (android.util.Log's: 2 verbose ... 6 error) is at least the set one.
 */
public class Logger {

    /**
     * Copied from SdkConfig.logTag when the class loads. The field is public, so it can also be
     * reassigned directly.
     */
    public static String tag = SdkConfig.logTag;
    private static int level = Log.INFO;

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static int getLevel() {
        return level;
    }

    public static void info(String msg) {
        print(Log.INFO, msg);
    }

    public static void warn(String msg) {
        print(Log.WARN, msg);
    }

    private static void print(int priority, String msg) {
        // With the default INFO (4), info and warn both print. Setting WARN (5) silences info but
        // keeps warn.
        if (priority >= level) {
            Log.println(priority, tag, msg);
        }
    }
}
