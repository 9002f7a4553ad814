/*
 * Works like the Google provider but through Huawei's client: the info is fetched at once and its
 * getId is handed back as the AdvertisingIdInfo.
 */
package ru.pelraro.mrgservice.internal.advertising.huawei;

import android.content.Context;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

import ru.pelraro.mrgservice.internal.advertising.AdvertisingIdProvider;

/**
 * The advertising id from Huawei Mobile Services.
 */
public class HuaweiAdvertisingProvider implements AdvertisingIdProvider {
    @Override
    public AdvertisingIdInfo getAdvertisingId(Context context) throws IOException {
        return AdvertisingIdClient.getAdvertisingIdInfo(context)::getId;
    }
}
