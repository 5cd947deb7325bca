/*
 * Reports whether caching a native ad's video succeeded or failed, passing back the ad data it
 * concerns.
 */
package com.privito.sdk.listeners;

import android.support.annotation.NonNull;

import com.privito.sdk.mediation.NativeAdData;

/**
 * The outcome of caching a native ad's video.
 */
public interface CacheStatusListener {
    void onCacheLoaded(@NonNull NativeAdData.AdData adData);

    void onCacheFailed(@NonNull NativeAdData.AdData adData);
}
