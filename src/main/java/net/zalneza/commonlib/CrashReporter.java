package net.zalneza.commonlib;

import android.util.Log;

/**
 * Reports an exception that was caught and handled, so it is not lost.
 */
public final class CrashReporter {

    private static final String TAG = "LRCrash";

    private CrashReporter() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "Caught exception", throwable);
    }
}
