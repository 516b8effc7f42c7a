/*
 * Thin wrappers over android.util.Log; log uses the fixed AppLock tag and the other methods take a
 * caller tag.
 */
package com.zennolix.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "AppLock";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(message));
    }
}
