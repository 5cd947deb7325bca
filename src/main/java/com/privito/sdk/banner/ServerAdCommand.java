/*
 * Command to fetch the ad from a mediated network; it keeps that network's id and parameter string
 * from the command JSON and exposes them through getters.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Gets the ad from a mediated server: its id and the parameters it takes.
 */
public class ServerAdCommand extends MediationCommand {

    @Nullable
    private final String mediationId;
    @Nullable
    private final String serverParams;

    public ServerAdCommand(@NonNull JSONObject json) {
        super(CommandType.GET_SERVER_AD);
        // The null fallback makes an absent field null rather than an empty string.
        mediationId = json.optString("mediationId", null);
        serverParams = json.optString("serverParams", null);
    }

    @Nullable
    public String getMediationId() {
        return mediationId;
    }

    @Nullable
    public String getServerParams() {
        return serverParams;
    }
}
