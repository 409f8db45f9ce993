package net.zalneza.commonlib;

import android.util.Log;

/**
 * Writes the library's messages to the Android log. Messages without a tag go under TAG.
 */
public final class Logger {

    private static final String TAG = "LRLib";

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String message) {
        log(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
