package com.privito.sdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.Loader;

/**
 * This {@link MediationAdapter} loads advanced mediation content and determine which type for
 * content it is. The {@link ServerBannerAdapter} can create {@link MediationAdapter nested adapter}:
 * {@link MraidAdapter}
 */
public class ServerBannerAdapter extends ServerAdapter implements StandardMediationAdapter {

    @NonNull
    private final Activity activity;
    @NonNull
    private final ViewGroup container;
    /**
     * Null until onLoadCompleted parses the server response. Lifecycle and show calls are dropped
     * while it is null.
     */
    @Nullable
    private MraidAdapter adapter;

    /**
     * Creates {@link ServerBannerAdapter} which can load interline content from server
     * and determine which {@link MediationAdapter nested adapter} it can use with this content
     *
     * @param context           activity where this adapter is added.
     * @param container         container which is used to add mediation view and for manage
     *                          visibility of mediation view in the window
     * @param command           command for the advanced mediation which contains configuration for
     *                          this adapter and network-specific parameters
     * @param bannerConfig      general configuration for interline banner
     * @param mediationListener {@link MediationAdapter.Listener listener} for mediation callbacks.
     * @throws InvalidConfigurationException if mandatory params of the {@link ServerAdCommand command} are missing.
     */
    public ServerBannerAdapter(
            @NonNull Activity context,
            @NonNull ViewGroup container,
            @NonNull ServerAdCommand command,
            @NonNull BannerConfig bannerConfig,
            @NonNull Listener mediationListener
    ) throws InvalidConfigurationException {
        super(context, command, bannerConfig, mediationListener);
        this.activity = context;
        this.container = container;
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
        // This adapter shows its ad through the container, so this entry point always throws.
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
                // MraidAdapter rejects a command with empty ad content. On load it adds its view
                // to this same container, replacing any existing child.
                adapter = new MraidAdapter(activity, container, command, listener);
            } catch (InvalidConfigurationException e) {
                listener.onFailedToLoad(mediationCommand, AdapterStatus.ERROR);
                // Returning here keeps loadAd from being called on a null adapter.
                return;
            }
            adapter.loadAd();
        }
    }
}
