/*
 * Fullscreen variant of BaseAd: it fixes the INTERSTITIAL type and builds each adapter as a
 * fullscreen one, leaving loading, showing and events to BaseAd.
 */
package com.privito.sdk.banner;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.privito.sdk.adapter.AdapterFactory;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;

/**
 * A fullscreen ad, shown when the app asks.
 */
public class InterstitialAd extends BaseAd {

    public InterstitialAd(@NonNull Activity activity, @NonNull String adUnitId, @NonNull AdEventCallback callback) {
        super(activity, adUnitId, BannerType.INTERSTITIAL, callback);
    }

    @NonNull
    @Override
    MediationAdapter createAdapter(@NonNull MediationCommand command, @NonNull BannerConfig config)
            throws InvalidConfigurationException {
        // The ad itself goes in as the listener, so the adapter's events come back into BaseAd's
        // Listener methods.
        return AdapterFactory.createFullscreenAdapter(activity, command.getType(), command, config, this);
    }
}
