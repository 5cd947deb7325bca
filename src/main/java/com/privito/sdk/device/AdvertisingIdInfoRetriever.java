package com.privito.sdk.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The device's advertising id comes from Google Play services, which this build does not include:
 * there is none, and callers fall back to another id.
 */
public class AdvertisingIdInfoRetriever {

    public AdvertisingIdInfoRetriever(@NonNull Context context) {
    }

    @Nullable
    public String getAdvertisingId() {
        return null;
    }
}
