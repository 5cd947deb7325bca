package com.privito.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.PhasedLoadable;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.Loader;

/**
 * This {@link MediationAdapter} loads advanced mediation content and determine which type for
 * content it is. The {@link ServerNativeAdapter} can create {@link MediationAdapter nested adapter}:
 * {@link NativeAdAdapter}
 */
public class ServerNativeAdapter extends ServerAdapter implements NativeMediationAdapter, PhasedLoadable {

    /**
     * Null until onLoadCompleted builds it. While it is null, each delegating method below does
     * nothing or returns false.
     */
    @Nullable
    private NativeAdAdapter adapter;
    @NonNull
    private final MediationLogger logger;
    /**
     * Kept here so isVideoAllowed can answer before the nested adapter exists.
     */
    private final boolean videoAllowed;
    /**
     * May be null; it is passed on to the nested adapter unchanged.
     */
    @Nullable
    private final PhasedLoadable.Listener phasedListener;

    /**
     * Creates {@link ServerNativeAdapter} which can load native content from server
     * and determine which {@link MediationAdapter nested adapter} it can use with this content
     *
     * @param context           context used for the nested adapter
     * @param command           command for the advanced mediation which contains configuration for
     *                          this adapter
     * @param bannerConfig      general configuration for interline banner
     * @param videoAllowed      indicates that video supported
     * @param phasedListener    {@link PhasedLoadable.Listener listener} for phased loading callbacks.
     * @param mediationListener {@link MediationAdapter.Listener listener} for mediation callbacks.
     * @param mediationLogger   {@link MediationLogger MediationLogger} where adapter should post debug info
     * @throws InvalidConfigurationException if mandatory params of the {@link ServerAdCommand command} are missing.
     */
    public ServerNativeAdapter(
            @NonNull Context context,
            @NonNull ServerAdCommand command,
            @NonNull BannerConfig bannerConfig,
            boolean videoAllowed,
            @Nullable PhasedLoadable.Listener phasedListener,
            @NonNull MediationAdapter.Listener mediationListener,
            @NonNull MediationLogger mediationLogger
    ) throws InvalidConfigurationException {
        super(context, command, bannerConfig, mediationListener);
        this.videoAllowed = videoAllowed;
        this.logger = mediationLogger;
        this.phasedListener = phasedListener;
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        // The base class releases its loader before the nested adapter receives the destroy call.
        super.onActivityDestroyed();
        if (adapter != null) {
            adapter.onActivityDestroyed();
        }
    }

    @UiThread
    @Override
    public void showAd() {
        if (adapter != null) {
            adapter.showAd();
        }
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions
    ) {
        if (adapter != null) {
            adapter.renderAdView(nativeAdView, visibilityChecker, impressionOptions);
        }
    }

    @Override
    public void invalidateAd() {
        if (adapter != null) {
            adapter.invalidateAd();
        }
    }

    @Override
    public void interruptLoadAd(@NonNull AdapterStatus reason) {
        // Failure is reported with the caller's reason before the nested adapter is invalidated.
        // If loading has not finished, there is no nested adapter and only the report happens.
        super.interruptLoadAd(reason);
        invalidateAd();
    }

    @Override
    public void clear() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        super.onLoadCompleted(loadable);
        // If the response carries no show command, failure is reported against mediationCommand,
        // because there is no parsed command to name.
        if (command == null) {
            listener.onFailedToLoad(mediationCommand, AdapterStatus.ERROR);
        } else {
            try {
                // The nested adapter gets the parsed command and the shared listener, so its
                // callbacks name command while failures here name mediationCommand.
                adapter = createAdapter(context, command, videoAllowed, phasedListener, listener, logger);
            } catch (InvalidConfigurationException e) {
                listener.onFailedToLoad(mediationCommand, AdapterStatus.ERROR);
                // Returning here keeps loadAd from being called on a null adapter.
                return;
            }
            adapter.loadAd();
        }
    }

    /**
     * Kept separate and visible for testing so a different nested adapter can be supplied. Throws
     * when NativeAdAdapter rejects the command.
     */
    @NonNull
    @VisibleForTesting
    NativeAdAdapter createAdapter(@NonNull Context context,
                                  @NonNull ShowAdCommand command,
                                  boolean videoAllowed,
                                  @NonNull PhasedLoadable.Listener phasedListener,
                                  @NonNull MediationAdapter.Listener mediationListener,
                                  @NonNull MediationLogger logger
    ) throws InvalidConfigurationException {
        return new NativeAdAdapter(context, command, videoAllowed, phasedListener, mediationListener, logger);
    }

    /**
     * Phased calls take their own listener, which may differ from the constructor's
     * phasedListener. Before a nested adapter exists they do nothing and no callback arrives.
     */
    @Override
    public void loadAdResources(@NonNull PhasedLoadable.Listener listener) {
        if (adapter != null) {
            adapter.loadAdResources(listener);
        }
    }

    @Override
    public void checkVideoAvailable(@NonNull PhasedLoadable.Listener listener) {
        if (adapter != null) {
            adapter.checkVideoAvailable(listener);
        }
    }

    @Override
    public void completeLoading() {
        if (adapter != null) {
            adapter.completeLoading();
        }
    }

    @Override
    public boolean isVideoAvailable() {
        // Reports false until a nested adapter exists, even when video is allowed.
        return adapter != null && adapter.isVideoAvailable();
    }

    @Override
    public void setVideoAvailable(boolean videoAvailable) {
        // Ignored when no nested adapter exists, so a value set before loading completes is lost.
        if (adapter != null) {
            adapter.setVideoAvailable(videoAvailable);
        }
    }

    @Override
    public boolean isVideoAllowed() {
        return videoAllowed;
    }
}
