/*
 * Fetches the info from Google Play services now and returns a method reference to its getId.
 * Failures therefore surface here, while the id itself is read when the caller asks for it.
 */
package ru.pelraro.mrgservice.internal.advertising.gms;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

import ru.pelraro.mrgservice.internal.advertising.AdvertisingIdProvider;

/**
 * The advertising id from Google Play services.
 */
public class GmsAdvertisingProvider implements AdvertisingIdProvider {
    @Override
    public AdvertisingIdInfo getAdvertisingId(Context context) throws GooglePlayServicesNotAvailableException, IOException {
        return AdvertisingIdClient.getAdvertisingIdInfo(context)::getId;
    }
}
