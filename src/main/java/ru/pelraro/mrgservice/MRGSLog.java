/*
 * All output goes to logcat under the tag "MRGService". MRGService.service sets the debug flag,
 * which is volatile so that a change is seen on every thread.
 */
package ru.pelraro.mrgservice;

import android.util.Log;

/**
 * The service's log: errors always, everything else only while debug is on.
 */
public final class MRGSLog {
    static final String TAG = "MRGService";
    static volatile boolean debug;

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void debug(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public static void vp(String message) {
        if (debug) {
            Log.v(TAG, message);
        }
    }

    /**
     * Logs the name of the method that calls it.
     */
    public static void function() {
        if (debug) {
            // Frame 0 is function itself, so frame 1 is its caller. Building the stack trace is
            // costly, which is why it happens only under debug.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.v(TAG, caller.getClassName() + "." + caller.getMethodName());
        }
    }
}
