// Stand-in for Huawei's advertising-id client: the device's id is made once per install and kept.
package com.huawei.hms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import standin.InstallIds;

public class AdvertisingIdClient {
    /**
     * Never throws, though the HMS client can raise IOException.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        Info info = new Info(InstallIds.get(context, "com.huawei.hms.ads.identifier"));
        Log.i("HmsAdvertisingIdClient", "getAdvertisingIdInfo " + info.getId());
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
