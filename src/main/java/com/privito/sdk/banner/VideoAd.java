/*
 * Video variant of BaseAd: it fixes the VIDEO type and builds each adapter through
 * AdapterFactory's video factory, leaving loading and showing to BaseAd.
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
 * A video, played fullscreen when the app asks; it can be closed once it has played to its end.
 */
public class VideoAd extends BaseAd {

    public VideoAd(@NonNull Activity activity, @NonNull String adUnitId, @NonNull AdEventCallback callback) {
        super(activity, adUnitId, BannerType.VIDEO, callback);
    }

    @NonNull
    @Override
    MediationAdapter createAdapter(@NonNull MediationCommand command, @NonNull BannerConfig config)
            throws InvalidConfigurationException {
        // The boolean argument is false for every ad of this class, and the ad itself listens for
        // the adapter's events.
        return AdapterFactory.createVideoAdapter(activity, command.getType(), command, config, false, this);
    }
}
