// Stand-in for the MyTracker SDK, an analytics service that can't be reached here: the instance id is
// made once per install and kept; the key, events and settings it receives are logged.
package com.my.tracker;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import standin.InstallIds;

public final class MyTracker {
    private static final String TAG = "MyTracker";

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void initTracker(String sdkKey, Application application) {
        Log.i(TAG, "initTracker " + sdkKey);
    }

    public static String getInstanceId(Context context) {
        return InstallIds.get(context, "com.my.tracker");
    }

    public static void trackEvent(String name, Map<String, String> eventParams) {
        Log.i(TAG, "trackEvent " + name + " " + eventParams);
    }

    public static void setBufferingPeriod(int seconds) {
        Log.i(TAG, "setBufferingPeriod " + seconds);
    }

    public static void setLaunchTimeout(int seconds) {
        Log.i(TAG, "setLaunchTimeout " + seconds);
    }

    /**
     * Only logs, whereas MyTracker sends its buffered events at once.
     */
    public static void flush() {
        Log.i(TAG, "flush");
    }
}
