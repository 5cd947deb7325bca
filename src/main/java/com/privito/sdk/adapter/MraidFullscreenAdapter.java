/*
 * Shows an HTML interstitial by starting MraidActivity with the command's HTML. It turns the show,
 * hide and click events delivered through an MRAIDBroadcastReceiver into mediation listener calls.
 * The constructor rejects null or empty HTML and creates the receiver. loadAd reports start and
 * success at once, because the content already sits in the command. invalidateAd unregisters and
 * drops the receiver, after which showAd starts the activity without routing the intent through
 * it.
 */
package com.privito.sdk.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.mraid.MRAIDBroadcastReceiver;
import com.privito.sdk.mraid.MraidActivity;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.Collections;

public class MraidFullscreenAdapter implements FullscreenMediationAdapter, MRAIDBroadcastReceiver.Listener {

    @NonNull
    private final Activity activity;
    @NonNull
    private final ShowAdCommand showAdCommand;
    @NonNull
    private final MediationAdapter.Listener listener;
    /**
     * Null after invalidateAd, so unregister runs at most once and later intents are not passed to
     * address().
     */
    @Nullable
    private MRAIDBroadcastReceiver receiver;
    /**
     * Set on the first click so onBannerClicked is reported once per adapter, however many clicks
     * arrive.
     */
    private boolean clicked;

    public MraidFullscreenAdapter(@NonNull final Activity activity, @NonNull final ShowAdCommand showAdCommand, @NonNull final MediationAdapter.Listener mediationListener) throws InvalidConfigurationException {
        this.activity = activity;
        this.showAdCommand = showAdCommand;
        //Need to make sure the string is not null or empty before initializing the adapter.
        if (this.showAdCommand.getHtml() == null || this.showAdCommand.getHtml().isEmpty()) {
            throw new InvalidConfigurationException("MRAID controller received illegal one or more parameters");
        }
        listener = mediationListener;
        receiver = new MRAIDBroadcastReceiver(activity, this);
    }

    @UiThread
    @Override
    public void onActivityPaused() {
    }

    @UiThread
    @Override
    public void onActivityResumed() {
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    @Override
    public void loadAd() {
        // No network fetch happens: onStartLoad and onBannerLoaded are sent back to back.
        listener.onStartLoad(showAdCommand, NetworkTimeout.STANDARD);
        listener.onBannerLoaded(showAdCommand);
    }

    @Override
    public void interruptLoadAd(final AdapterStatus reason) {
        // The receiver is unregistered before the failure is reported, so no show or click
        // broadcast follows the failure.
        invalidateAd();
        listener.onFailedToLoad(showAdCommand, reason);
    }

    @Override
    public void invalidateAd() {
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }

    @Override
    public void clear() {
        //Do nothing
    }

    @UiThread
    @Override
    public void showAd() {
        final String html = showAdCommand.getHtml();
        // Empty HTML makes this a silent no-op with no listener call.
        if (!TextUtils.isEmpty(html)) {
            try {
                Intent intent = MraidActivity.buildIntent(activity, html);
                // Once the receiver is gone, the plain intent is started, and the activity's
                // events no longer reach this adapter.
                activity.startActivity(receiver == null ? intent : receiver.address(intent));
            } catch (ActivityNotFoundException e) {
                // A missing manifest entry is logged and reported as a failure to mediation.
                PrivitoLogger.warn("MraidActivity not found. Did you declare MraidActivity in your manifest?");
                listener.onFailedToLoad(showAdCommand, AdapterStatus.ERROR);
            }
        }
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull final NativeAdView view, @NonNull final VisibilityChecker visibilityChecker, @NonNull final ImpressionOptions impressionOptions) {
        // Fullscreen content is shown with showAd, so rendering into a native view is rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    public void mraidInterstitialShow() {
        // The command provides no impression tracking URLs, so an empty list is reported.
        listener.onBannerShow(showAdCommand, Collections.<String> emptyList());
    }

    @Override
    public void mraidInterstitialHide() {
        // Unregistering first stops any later broadcast from reaching the listener after it has
        // been told the ad closed.
        invalidateAd();
        listener.onBannerClose(showAdCommand);
    }

    @Override
    public void mraidInterstitialClick() {
        // The flag is set after the callback, so a re-entrant click during onBannerClicked would
        // report again.
        if (!clicked) {
            listener.onBannerClicked(showAdCommand, Collections.<String> emptyList(), Collections.<String> emptyList());
            clicked = true;
        }
    }
}
