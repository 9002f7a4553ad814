// Stand-in for the AppsFlyer SDK, an attribution service that can't be reached here: the AppsFlyer id
// is made once per install and kept; the key, events and user id it receives are logged.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import standin.InstallIds;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public void start(Context context, String devKey) {
        Log.i(TAG, "start " + devKey);
    }

    public String getAppsFlyerUID(Context context) {
        return InstallIds.get(context, "com.appsflyer");
    }

    /**
     * Only logs and ignores the context, whereas the AppsFlyer SDK sends the event to its servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }
}
