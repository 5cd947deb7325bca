/*
 * Builds the concrete mediation adapter for an ad format by switching on the command type. SHOW_AD
 * commands are cast to ShowAdCommand and given to adapters that work from the command itself
 * (MRAID, VAST player or native). GET_SERVER_AD commands are cast to ServerAdCommand and given to
 * server adapters that also receive the BannerConfig. Every method is static and keeps no state,
 * and any other type throws InvalidConfigurationException naming the type and the ad format. The
 * casts assume the command's runtime class matches its type; a mismatch raises ClassCastException
 * instead.
 */
package com.privito.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.CommandType;
import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.PhasedLoadable;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VideoMediationAdapter;

public final class AdapterFactory {

    /**
     * Standard ads are the only format whose factory takes a container ViewGroup, and both banner
     * adapters receive it; SHOW_AD ignores bannerConfig here.
     */
    @NonNull
    public static StandardMediationAdapter createStandardAdapter(@NonNull final Activity activity,
                                                                 @NonNull final ViewGroup container,
                                                                 @NonNull final CommandType type,
                                                                 @NonNull final MediationCommand command,
                                                                 @NonNull final BannerConfig bannerConfig,
                                                                 @NonNull final MediationAdapter.Listener listener) throws InvalidConfigurationException {
        final StandardMediationAdapter adapter;
        switch (type) {
            case SHOW_AD: {
                // Casts without checking, so a SHOW_AD type paired with a command that is not a
                // ShowAdCommand fails here with ClassCastException.
                adapter = new MraidAdapter(activity, container, (ShowAdCommand) command, listener);
                break;
            }
            case GET_SERVER_AD:
                adapter = new ServerBannerAdapter(activity, container, (ServerAdCommand) command, bannerConfig, listener);
                break;
            default:
                // The message embeds the rejected type, for example "CommandType <X> for
                // [StandardAd] not supported on [Privito]"; a null type never gets here because
                // switching on a null enum throws NullPointerException.
                throw new InvalidConfigurationException(
                        String.format("CommandType <%s> for [StandardAd] not supported on [Privito]", type));
        }
        return adapter;
    }

    /**
     * Fullscreen adapters take no container; the MRAID variant gets only the activity, command and
     * listener, while the server variant also gets bannerConfig.
     */
    @NonNull
    public static FullscreenMediationAdapter createFullscreenAdapter(@NonNull final Activity activity,
                                                                     @NonNull final CommandType type,
                                                                     @NonNull final MediationCommand command,
                                                                     @NonNull final BannerConfig bannerConfig,
                                                                     @NonNull final MediationAdapter.Listener listener) throws InvalidConfigurationException {
        final FullscreenMediationAdapter adapter;
        switch (type) {
            case SHOW_AD:
                adapter = new MraidFullscreenAdapter(activity, (ShowAdCommand) command, listener);
                break;
            case GET_SERVER_AD:
                adapter = new ServerFullscreenAdapter(activity, (ServerAdCommand) command, bannerConfig, listener);
                break;
            default:
                throw new InvalidConfigurationException(
                        String.format("CommandType <%s> for [FullscreenAd] not supported on [Privito]", type));
        }
        return adapter;
    }

    /**
     * closeButtonEnabled is forwarded unchanged to whichever video adapter is chosen.
     */
    @NonNull
    public static VideoMediationAdapter createVideoAdapter(@NonNull final Activity activity,
                                                           @NonNull final CommandType type,
                                                           @NonNull final MediationCommand command,
                                                           @NonNull final BannerConfig bannerConfig,
                                                           boolean closeButtonEnabled, @NonNull final MediationAdapter.Listener listener) throws InvalidConfigurationException {
        final VideoMediationAdapter adapter;
        switch (type) {
            case SHOW_AD: {
                adapter = new VastPlayerAdapter(activity, (ShowAdCommand) command, closeButtonEnabled, listener);
                break;
            }
            case GET_SERVER_AD: {
                adapter = new ServerVideoAdapter(activity, (ServerAdCommand) command, bannerConfig, closeButtonEnabled, listener);
                break;
            }
            default:
                throw new InvalidConfigurationException(
                        String.format("CommandType <%s> for [VideoAd] not supported on [Privito]", type));
        }
        return adapter;
    }

    /**
     * Native ads need only a Context, not an Activity. phasedListener may be null and is passed
     * through as is; NativeAdAdapter then drives its own load phases.
     */
    @NonNull
    public static NativeMediationAdapter createNativeAdapter(@NonNull final Context context,
                                                             @NonNull final CommandType type,
                                                             @NonNull final MediationCommand command,
                                                             @NonNull final BannerConfig bannerConfig,
                                                             boolean videoAllowed,
                                                             @Nullable final PhasedLoadable.Listener phasedListener,
                                                             @NonNull final MediationAdapter.Listener listener,
                                                             @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        final NativeMediationAdapter adapter;
        switch (type) {
            case SHOW_AD:
                // The NativeAdAdapter constructor throws InvalidConfigurationException when the
                // command carries no native data, and that exception leaves this method unchanged.
                adapter = new NativeAdAdapter(
                        context,
                        (ShowAdCommand) command,
                        videoAllowed,
                        phasedListener,
                        listener,
                        logger);
                break;
            case GET_SERVER_AD:
                adapter = new ServerNativeAdapter(
                        context,
                        (ServerAdCommand) command,
                        bannerConfig,
                        videoAllowed,
                        phasedListener,
                        listener,
                        logger);
                break;
            default:
                throw new InvalidConfigurationException(
                        String.format("CommandType <%s> for [NativeAd] not supported on [Privito]", type));
        }
        return adapter;
    }
}
