/*
 * Looks up the advertising id through Play services for the given context and turns any failure
 * into null.
 */
package com.privito.sdk.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id, from Google Play services' advertising-id client. There is none
 * where Play services cannot give it (not installed, not reachable); callers then fall back to
 * another id.
 */
public class AdvertisingIdInfoRetriever {

    @NonNull
    private final Context context;

    public AdvertisingIdInfoRetriever(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Blocks while Play services answers, so it must not run on the main thread.
     */
    @Nullable
    public String getAdvertisingId() {
        try {
            // Catching Exception covers both the checked and the runtime failures of the lookup,
            // and every one of them ends in null.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return null;
        }
    }
}
