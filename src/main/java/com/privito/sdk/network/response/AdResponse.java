/*
 * The ad server's answer as the ad unit's BannerConfig plus its list of MediationCommands.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.MediationCommand;

import java.util.List;

/**
 * The ad server's answer: the ad unit's settings and its commands, in the order to try them.
 */
public interface AdResponse {

    @NonNull
    BannerConfig getBannerConfig();

    @NonNull
    List<MediationCommand> getCommands();
}
