/*
 * Plays a video ad from the URL in a show command through a VASTPlayer. loadAd asks the player to
 * prepare its model from the URL, and showAd starts playback. Results come back through the nested
 * VastListener, which turns each player event into the matching mediation listener call for the
 * same command. Loaded, shown, clicked, completed and closed states are therefore reported from
 * player callbacks rather than from the adapter's own methods. The lifecycle, invalidate and clear
 * hooks do nothing, so this adapter never pauses or releases the player.
 */
package com.privito.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.vast.VASTPlayer;

import java.util.Collections;

/**
 * This {@link MediationAdapter} runs {@link VASTPlayer} which plays video from specific url
 */
public class VastPlayerAdapter implements VideoMediationAdapter {

    @NonNull
    private final MediationCommand command;
    @NonNull
    private final String videoUrl;
    @NonNull
    private final VASTPlayer vastPlayer;
    @NonNull
    private final Listener listener;

    /**
     * Creates VASTplayer for controlling server video
     *
     * @param context           activity context which used for creating VASTplayer
     * @param command           command for the advanced mediation which contains configuration for
     *                          this adapter and video url
     * @param closeButtonEnable true if the player should have a close button.
     * @param mediationListener {@link MediationAdapter.Listener listener} for mediation callbacks.
     * @throws InvalidConfigurationException if the video url of the command is empty.
     */
    public VastPlayerAdapter(@NonNull Context context,
                             @NonNull ShowAdCommand command,
                             boolean closeButtonEnable,
                             @NonNull MediationAdapter.Listener mediationListener
    ) throws InvalidConfigurationException {
        // The listener is built before the URL check; if the check throws, it is discarded and no
        // player is created.
        VastListener vastListener = new VastListener(command, mediationListener);
        if (TextUtils.isEmpty(command.getVideoUrl())) {
            throw new InvalidConfigurationException("Received wrong video url or html for server video controller");
        }
        // The player receives only the bridging listener, not the mediation listener directly.
        this.vastPlayer = new VASTPlayer(context, closeButtonEnable, vastListener);
        this.listener = mediationListener;
        videoUrl = command.getVideoUrl();
        this.command = command;
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        // does nothing
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        // does nothing
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        // does nothing
    }

    @UiThread
    @Override
    public void loadAd() {
        // Success is signalled later through vastReady, failure through vastError.
        this.vastPlayer.prepareVastModel(videoUrl);
    }

    @Override
    public void interruptLoadAd(@NonNull AdapterStatus status) {
        // Only the failure is reported; the player itself is left untouched.
        listener.onFailedToLoad(command, status);
    }

    @UiThread
    @Override
    public void showAd() {
        // Show and click events are reported from the player's callbacks, not here.
        this.vastPlayer.play();
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions
    ) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        // does nothing
    }

    @Override
    public void clear() {
        // does nothing
    }

    /**
     * Bridges player events to the mediation listener, always passing the command it was built
     * with.
     */
    @VisibleForTesting
    static class VastListener implements VASTPlayer.VASTPlayerListener {

        @NonNull
        private final ShowAdCommand command;
        @NonNull
        private final MediationAdapter.Listener listener;

        @VisibleForTesting
        VastListener(@NonNull ShowAdCommand command, @NonNull MediationAdapter.Listener listener) {
            this.command = command;
            this.listener = listener;
        }

        @Override
        public void vastReady() {
            listener.onBannerLoaded(command);
        }

        @Override
        public void vastError(int error) {
            // The numeric error code is dropped, so every player error maps to ERROR.
            this.listener.onFailedToLoad(command, AdapterStatus.ERROR);
        }

        @Override
        public void vastShow() {
            // The impression URL list is always empty.
            listener.onBannerShow(command, Collections.<String>emptyList());
        }

        @Override
        public void vastClick() {
            // Both URL lists are always empty.
            listener.onBannerClicked(command,
                    Collections.<String>emptyList(),
                    Collections.<String>emptyList());
        }

        @Override
        public void vastComplete() {
            listener.onVideoComplete(command);
        }

        /**
         * Dismissal reports nothing; only vastClose reports the banner close.
         */
        @Override
        public void vastDismiss() {
            // do nothing
        }

        @Override
        public void vastClose() {
            listener.onBannerClose(command);
        }
    }

}
