package com.privito.sdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.Loader;

/**
 * This {@link MediationAdapter} loads advanced mediation content and determine which type for
 * content it is. The {@link ServerFullscreenAdapter} can create {@link MediationAdapter nested adapter}:
 * {@link MraidFullscreenAdapter}
 */
public class ServerFullscreenAdapter extends ServerAdapter implements FullscreenMediationAdapter {

    @NonNull
    private final Activity activity;
    /**
     * Null until onLoadCompleted parses the server response. Lifecycle and show calls are dropped
     * while it is null.
     */
    @Nullable
    private MraidFullscreenAdapter adapter;

    /**
     * Creates {@link ServerFullscreenAdapter} which can load interline content from server
     * and determine which {@link MediationAdapter nested adapter} it can use with this content
     *
     * @param activity         activity where this adapter is added.
     * @param command         command for the advanced mediation which contains configuration for
     *                        this adapter and network-specific parameters
     * @param bannerConfig     general configuration for interline banner
     * @param mediationListener {@link MediationAdapter.Listener listener} for mediation callbacks.
     * @throws InvalidConfigurationException if mandatory params of the {@link ServerAdCommand command} are missing.
     */
    public ServerFullscreenAdapter(
            @NonNull Activity activity,
            @NonNull ServerAdCommand command,
            @NonNull BannerConfig bannerConfig,
            @NonNull Listener mediationListener
    ) throws InvalidConfigurationException {
        super(activity, command, bannerConfig, mediationListener);
        this.activity = activity;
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
                // The nested adapter shares this listener, so its own callbacks carry the parsed
                // command rather than mediationCommand.
                adapter = new MraidFullscreenAdapter(activity, command, listener);
            } catch (InvalidConfigurationException e) {
                listener.onFailedToLoad(mediationCommand, AdapterStatus.ERROR);
                // Returning here keeps loadAd from being called on a null adapter.
                return;
            }
            adapter.loadAd();
        }
    }
}
