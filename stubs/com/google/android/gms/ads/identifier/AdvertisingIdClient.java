// Stand-in for Google Play services' advertising-id client: the device's id is made once per install and kept.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

import standin.InstallIds;

public class AdvertisingIdClient {
    /**
     * Never throws, unlike Play services, which throws IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
        Info info = new Info(InstallIds.get(context, "com.google.android.gms.ads.identifier"));
        Log.i("GmsAdvertisingIdClient", "getAdvertisingIdInfo " + info.getId());
        return info;
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
