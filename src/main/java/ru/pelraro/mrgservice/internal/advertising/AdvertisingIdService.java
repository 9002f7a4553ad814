/*
 * Picks an advertising ID provider based on the billing option and serves IDs through a static
 * instance. init checks the options bundle and, if the check passes, replaces the instance.
 * getAdvertisingIdInfo then passes the call to that provider's lookup.
 */
package ru.pelraro.mrgservice.internal.advertising;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.advertising.gms.GmsAdvertisingProvider;
import ru.pelraro.mrgservice.internal.advertising.huawei.HuaweiAdvertisingProvider;

public class AdvertisingIdService {

    private final static String TAG = "AdvertisingIdService";
    /**
     * Null until init succeeds. A later successful init replaces it.
     */
    private static AdvertisingIdService instance;
    private AdvertisingIdProvider provider;

    private AdvertisingIdService(AdvertisingIdProvider provider) {
        this.provider = provider;
    }

    /**
     * Rejects a null bundle, an empty one, or one without a billing key, and logs the reason. The
     * billing value itself may still be null.
     */
    private static boolean validateOptions(Bundle options) {
        if (options == null) {
            MRGSLog.vp(TAG + " cannot init, cause options is null");
            return false;
        }

        if (options.isEmpty()) {
            MRGSLog.vp(TAG + " cannot init, cause options is empty");
            return false;
        }

        if (!options.containsKey("billing")) {
            MRGSLog.vp(TAG + " cannot init, cause billing type not found");
            return false;
        }
        return true;
    }

    private static AdvertisingIdProvider createProvider(String billing) {
        // Only the exact string huawei selects HuaweiAdvertisingProvider. Any other value, null
        // included, falls back to GmsAdvertisingProvider.
        if ("huawei".equals(billing)) {
            return new HuaweiAdvertisingProvider();
        }

        return new GmsAdvertisingProvider();
    }

    public static AdvertisingIdProvider.AdvertisingIdInfo getAdvertisingIdInfo(Context context)
            throws GooglePlayServicesNotAvailableException, IOException {
        // Requires a successful init first. Otherwise instance is null and this line throws
        // NullPointerException.
        return instance.provider.getAdvertisingId(context);
    }

    public static void init(Bundle options) {
        MRGSLog.function();
        if (!validateOptions(options)) {
            return;
        }
        AdvertisingIdProvider provider = createProvider((String) options.get("billing"));
        instance = new AdvertisingIdService(provider);
    }
}
