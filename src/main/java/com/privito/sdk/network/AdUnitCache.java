/*
 * Builds the cache name for an ad unit by putting a fixed prefix before its id.
 */
package com.privito.sdk.network;

import android.support.annotation.NonNull;

/**
 * Names the cached answers of an ad unit.
 */
public final class AdUnitCache {

    private AdUnitCache() {
    }

    @NonNull
    public static String getKey(@NonNull String adUnitId) {
        return "privito_ad_unit_" + adUnitId;
    }
}
