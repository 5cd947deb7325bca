/*
 * The contract each ad network adapter fulfils. The ad classes call its load, show or render
 * methods and its lifecycle methods, and it answers through Listener. Each event names the
 * MediationCommand it concerns. The fullscreen, native, banner and video adapters extend it.
 */
package com.privito.sdk.mediation;

import android.support.annotation.NonNull;

import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.banner.NativeAdView;

import java.util.List;

/**
 * An ad network's adapter, driven by the ad classes: load, show or render, and the activity's
 * lifecycle. It reports through its Listener.
 */
public interface MediationAdapter {

    interface Listener {
        /**
         * The NetworkTimeout says how long the load may take from this point on.
         */
        void onStartLoad(@NonNull MediationCommand command, @NonNull NetworkTimeout timeout);

        void onFailedToLoad(@NonNull MediationCommand command, @NonNull AdapterStatus status);

        void onBannerLoaded(@NonNull MediationCommand command);

        void onBannerShow(@NonNull MediationCommand command, @NonNull List<String> impressionUrls);

        void onBannerClicked(@NonNull MediationCommand command, @NonNull List<String> clickUrls,
                             @NonNull List<String> impressionUrls);

        void onBannerClose(@NonNull MediationCommand command);

        void onVideoComplete(@NonNull MediationCommand command);
    }

    void onActivityPaused();

    void onActivityResumed();

    void onActivityDestroyed();

    void loadAd();

    /**
     * Stops a load in progress for the given reason, ERROR or TIMEOUT.
     */
    void interruptLoadAd(@NonNull AdapterStatus reason);

    void showAd();

    /**
     * The checker and the options decide when a shown view counts as an impression.
     */
    void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker,
                      @NonNull ImpressionOptions impressionOptions);

    void invalidateAd();

    void clear();
}
