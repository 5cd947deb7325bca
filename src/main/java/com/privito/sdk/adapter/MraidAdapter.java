/*
 * Wraps one MRAID web view as a banner mediation adapter. The constructor takes the ad content
 * from the show command, and loadAd creates the view and reports that loading has started. The
 * view's own callbacks then place it in the container and report loaded, close and click events to
 * the mediation listener. The adapter registers itself as both the view listener and the native
 * feature listener, so view and feature events come back through this object. Lifecycle calls are
 * forwarded to the current view, and destroying or invalidating drops that view.
 */
package com.privito.sdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.ViewGroup;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.mraid.MRAIDNativeFeatureListener;
import com.privito.sdk.mraid.MRAIDView;
import com.privito.sdk.mraid.MRAIDViewListener;
import com.privito.sdk.utils.BrowserUtils;

import java.util.Collections;

/**
 * This class is proxy for {@link MRAIDView MRAID version of the view}.
 * {@link MraidAdapter} supports standard capabilities of MRAID view in interline ads.
 */
class MraidAdapter implements StandardMediationAdapter, MRAIDNativeFeatureListener, MRAIDViewListener {

    @NonNull
    private final Activity activity;
    @NonNull
    private final ViewGroup container;
    @NonNull
    private final ShowAdCommand command;
    @NonNull
    private final String adUrl;
    @NonNull
    private final MediationAdapter.Listener listener;
    /**
     * Null until loadAd and again after destroy or invalidation; callbacks compare against it, so
     * an event from a released view does nothing.
     */
    @Nullable
    @VisibleForTesting
    MRAIDView mraidView;
    /**
     * Set on the first browser open, so only one click is reported per adapter however many links
     * the ad opens.
     */
    private boolean clicked;

    /**
     * Creates mraid controller for the interline banner.
     *
     * @param activity        activity where this adapter is added.
     * @param container       container which is used to add mraid view and manages
     *                        visibility of mraid view in the window
     * @param command         command for the advanced mediation which contains configuration for
     *                        this adapter and network-specific parameters
     * @param mediationListener {@link MediationAdapter.Listener listener} for mediation callbacks.
     * @throws InvalidConfigurationException if {@link ShowAdCommand#getAdContent() command content} is missing.
     */
    MraidAdapter(@NonNull Activity activity,
                 @NonNull ViewGroup container,
                 @NonNull ShowAdCommand command,
                 @NonNull MediationAdapter.Listener mediationListener
    ) throws InvalidConfigurationException {
        this.activity = activity;
        this.container = container;
        this.command = command;
        final String adUrl = command.getAdContent();
        // Both null and empty content are rejected, so adUrl is always non-empty by the time
        // loadAd uses it.
        if (adUrl == null || adUrl.isEmpty()) {
            throw new InvalidConfigurationException("MRAID controller received illegal one or more parameters");
        }
        this.adUrl = adUrl;
        this.listener = mediationListener;
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        if (mraidView != null) {
            mraidView.onResume();
        }
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        if (mraidView != null) {
            mraidView.onPause();
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        if (mraidView != null) {
            mraidView.destroy();
            // Clearing the reference turns later resume, pause and loaded callbacks into no-ops.
            mraidView = null;
        }
        // Runs even when no view was ever created.
        BrowserUtils.release();
    }

    @UiThread
    @Override
    public void loadAd() {
        // A fresh view replaces any earlier reference, with this adapter passed as both feature
        // and view listener; success is reported from mraidViewLoaded, not here.
        this.mraidView = new MRAIDView(activity, null, adUrl, this, this, false);
        listener.onStartLoad(command, NetworkTimeout.STANDARD);
    }

    @Override
    public void interruptLoadAd(AdapterStatus reason) {
        // The view is destroyed before the failure is reported, so a late load callback from it
        // finds mraidView null and is ignored.
        invalidateAd();
        listener.onFailedToLoad(command, reason);
    }

    @Override
    public void invalidateAd() {
        if (mraidView != null) {
            mraidView.destroy();
            mraidView = null;
        }
    }

    @Override
    public void clear() {
        // nothing to clear
    }

    @UiThread
    @Override
    public void showAd() {
        // Show is reported only when a view exists, and the impression list is always empty.
        if (mraidView != null) {
            listener.onBannerShow(command, Collections.<String>emptyList());
        }
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {
        // Both checks are needed: the identity check drops callbacks from a replaced view, and the
        // null check drops a null argument after invalidation.
        if (mraidView == this.mraidView && this.mraidView != null) {
            // Anything already in the container is removed, so only this view is shown.
            container.removeAllViews();
            container.addView(this.mraidView);
            listener.onBannerLoaded(command);
        }
    }

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {
        //do nothing
    }

    @Override
    public void mraidViewClose(MRAIDView mraidView) {
        listener.onBannerClose(command);
    }

    @Override
    public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
        // Returning false declines every resize request.
        return false;
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
        //do nothing
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
        //do nothing
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        //do nothing
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        // The URL is opened on every call, but the click reaches the listener only the first time.
        BrowserUtils.openUrl(activity, url, null, null);
        if (!clicked) {
            clicked = true;
            listener.onBannerClicked(command, Collections.<String>emptyList(), Collections.<String>emptyList());
        }
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
        //do nothing
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        //do nothing
    }
}
