/*
 * Base for adapters that first fetch an ad description from the server and then hand it to a
 * concrete adapter. loadAd runs a ServerAdLoadable on a lazily created Loader with this object as
 * callback. On success the parsed show command is stored in command for subclasses. Cancellation
 * or an I/O error reports an ERROR failure against the original mediation command. Subclasses must
 * call through to the super methods so that the loader is released and command is set.
 */
package com.privito.sdk.adapter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.ServerAdLoadable;
import com.privito.sdk.network.ServerResponseException;
import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;

abstract class ServerAdapter implements MediationAdapter, Loader.Callback {

    @NonNull
    protected final Context context;
    @NonNull
    protected final ServerAdCommand mediationCommand;
    @NonNull
    protected final BannerConfig bannerConfig;
    @NonNull
    protected final Listener listener;
    @NonNull
    private final Loader.Loadable loadable;
    /**
     * Null until a load completes, and still null if the loadable yields no show command;
     * subclasses check it after calling super.onLoadCompleted.
     */
    @Nullable
    protected ShowAdCommand command;
    @Nullable
    private Loader loader;

    @VisibleForTesting
    ServerAdapter(
            @NonNull Context context,
            @NonNull ServerAdCommand command,
            @NonNull BannerConfig bannerConfig,
            @NonNull Listener mediationListener,
            @NonNull ServerAdLoadable loadable
    ) throws InvalidConfigurationException {
        // Missing or empty server parameters fail construction, because they are passed straight
        // into the loadable.
        if (TextUtils.isEmpty(command.getServerParams())) {
            throw new InvalidConfigurationException("Not all mandatory parameters are present");
        }
        this.mediationCommand = command;
        this.bannerConfig = bannerConfig;
        this.listener = mediationListener;
        this.context = context;
        this.loadable = loadable;
    }

    /**
     * Builds the loadable from the command's mediation id and server parameters.
     */
    ServerAdapter(
            @NonNull Context context,
            @NonNull ServerAdCommand mediationCommand,
            @NonNull BannerConfig bannerConfig,
            @NonNull Listener mediationListener
    ) throws InvalidConfigurationException {
        this(context, mediationCommand, bannerConfig, mediationListener,
                new ServerAdLoadable(
                        context,
                        bannerConfig,
                        mediationCommand.getMediationId(),
                        mediationCommand.getServerParams()
                )
        );
    }

    @CallSuper
    @UiThread
    @Override
    public void onActivityDestroyed() {
        if (loader != null) {
            loader.release();
            // Dropping the reference lets getLoader create a new loader if loading starts again.
            loader = null;
        }
    }

    @CallSuper
    @UiThread
    @Override
    public void loadAd() {
        getLoader().startLoading(loadable, this);
    }

    @CallSuper
    @Override
    public void interruptLoadAd(@NonNull AdapterStatus reason) {
        listener.onFailedToLoad(mediationCommand, reason);
    }

    @CallSuper
    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // The cast holds because the constructors accept only a ServerAdLoadable for the loadable
        // passed to startLoading.
        command = ((ServerAdLoadable) loadable).getShowAdCommand();
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        listener.onFailedToLoad(mediationCommand, AdapterStatus.ERROR);
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
        // Server response errors are logged by message only; other I/O errors also log the stack
        // trace.
        if (e instanceof ServerResponseException) {
            PrivitoLogger.error(e.getMessage());
        } else {
            PrivitoLogger.error(e.getMessage(), e);
        }
        listener.onFailedToLoad(mediationCommand, AdapterStatus.ERROR);
    }

    @NonNull
    @VisibleForTesting
    Loader getLoader() {
        if (loader == null) {
            loader = new Loader("Privito_Loader_ServerAdMediation");
        }
        return loader;
    }
}
