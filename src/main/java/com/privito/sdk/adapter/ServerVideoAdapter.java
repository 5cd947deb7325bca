package com.privito.sdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.Loader;

/**
 * This {@link MediationAdapter} loads advanced mediation content and determine which type for
 * content it is. The {@link ServerVideoAdapter} can create {@link MediationAdapter nested adapter}:
 * {@link VastPlayerAdapter}
 */
class ServerVideoAdapter extends ServerAdapter implements VideoMediationAdapter {

    @NonNull
    private final Activity activity;
    /**
     * Held until onLoadCompleted, where it is passed to the VastPlayerAdapter constructor.
     */
    private final boolean closeButtonEnabled;
    /**
     * Null until onLoadCompleted parses the server response. Lifecycle and show calls are dropped
     * while it is null.
     */
    @Nullable
    private VastPlayerAdapter adapter;

    /**
     * Creates {@link ServerVideoAdapter} which can load interline content from server
     * and determine which {@link MediationAdapter nested adapter} it can use with this content
     *
     * @param context      activity where this adapter is added.
     * @param command      command for the advanced mediation which contains configuration for
     *                     this adapter and network-specific parameters
     * @param bannerConfig general configuration for interline banner
     * @param closeButtonEnabled true if the player should have a close button.
     * @param mediationListener {@link MediationAdapter.Listener listener} for mediation callbacks.
     * @throws InvalidConfigurationException if mandatory params of the {@link ServerAdCommand command} are missing.
     */
    ServerVideoAdapter(
            @NonNull Activity context,
            @NonNull ServerAdCommand command,
            @NonNull BannerConfig bannerConfig,
            boolean closeButtonEnabled,
            @NonNull Listener mediationListener
    ) throws InvalidConfigurationException {
        super(context, command, bannerConfig, mediationListener);
        this.activity = context;
        this.closeButtonEnabled = closeButtonEnabled;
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
        // Play is forwarded only once a nested adapter exists; before that, the call is ignored.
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
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        if (adapter != null) {
            adapter.invalidateAd();
        }
    }

    @Override
    public void clear() {
        // does nothing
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
                // VastPlayerAdapter rejects a command without a video url. Its player reports
                // loaded or failed later, through the shared listener.
                adapter = new VastPlayerAdapter(activity, command, closeButtonEnabled, listener);
            } catch (InvalidConfigurationException e) {
                listener.onFailedToLoad(mediationCommand, AdapterStatus.ERROR);
                // Returning here keeps loadAd from being called on a null adapter.
                return;
            }
            adapter.loadAd();
        }
    }
}
