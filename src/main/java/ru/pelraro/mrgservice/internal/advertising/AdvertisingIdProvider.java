/*
 * Abstraction over the source of the advertising ID. An implementation returns an object that
 * exposes the ID string, and it may throw when Play Services is unavailable or on an I/O failure.
 */
package ru.pelraro.mrgservice.internal.advertising;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

public interface AdvertisingIdProvider {

    interface AdvertisingIdInfo {
        String getId();
    }

    AdvertisingIdInfo getAdvertisingId(Context context) throws GooglePlayServicesNotAvailableException, IOException;
}
