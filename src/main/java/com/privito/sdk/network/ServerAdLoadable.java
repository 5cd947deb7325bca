/*
 * A Loadable that runs one MediationAdRequest for an ad unit's settings, a mediation id and server
 * parameters. load executes it on the loader's thread and keeps the first ShowAdCommand of the
 * answer. Cancellation goes straight to the inner request, so Loader.release and isLoadCanceled
 * both use the request's flag.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.network.response.AdResponse;

import java.io.IOException;

/**
 * Asks the mediated server of a GET_SERVER_AD command for the ad, and yields the first show command
 * of its answer.
 */
public class ServerAdLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final MediationAdRequest request;
    /**
     * Written on the loader's thread, read from the main-thread callback.
     */
    @Nullable
    private volatile ShowAdCommand showAdCommand;

    public ServerAdLoadable(@NonNull Context context, @NonNull BannerConfig bannerConfig,
                            @Nullable String mediationId, @Nullable String serverParams) {
        // The application context is kept, so an activity passed in is not held for the length of
        // the request.
        this.context = context.getApplicationContext();
        // Null mediation id or server parameters are sent as empty strings.
        this.request = new MediationAdRequest(bannerConfig.adUnitId, bannerConfig.bannerType,
                bannerConfig.handshakeKey, serverParams == null ? "" : serverParams,
                mediationId == null ? "" : mediationId);
    }

    /**
     * Null until loaded, and when the answer holds no show command.
     */
    @Nullable
    public ShowAdCommand getShowAdCommand() {
        return showAdCommand;
    }

    @Override
    public void cancelLoad() {
        request.cancelLoad();
    }

    @Override
    public boolean isLoadCanceled() {
        return request.isLoadCanceled();
    }

    @Override
    public void load() throws IOException {
        // A non-2xx status or a bad answer leaves as an IOException, and showAdCommand stays null.
        AdResponse response = request.execute(context);
        // Commands are in the server's order; later show commands and GET_SERVER_AD commands are
        // skipped.
        for (MediationCommand command : response.getCommands()) {
            if (command instanceof ShowAdCommand) {
                showAdCommand = (ShowAdCommand) command;
                return;
            }
        }
    }
}
