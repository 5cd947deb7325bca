/*
 * Loads and renders a native ad from the command's NativeAdData in phases. loadAd fetches image
 * resources; if video is allowed, the VAST XML is then loaded and checked, media caching may
 * start, and only then is onBannerLoaded reported. The phase coordinator is either an external
 * PhasedLoadable.Listener or the adapter itself, in which case onResourcesLoaded,
 * checkVideoAvailable, onVastLoaded or onVastFailedToLoad, and onVideoChecked chain into
 * setVideoAvailable and completeLoading. renderAdView fills a NativeAdView with the loaded adData,
 * adds a MediaLayout with a NativeVastView when video applies, starts impression tracking and
 * attaches click handlers. invalidateAd cancels the loaders, unsubscribes from media events,
 * releases layouts and marks the adapter destroyed.
 */
package com.privito.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Printer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privito.sdk.R;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.listeners.BannerEventListener;
import com.privito.sdk.listeners.CacheStatusListener;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.Dumpable;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.mediation.Latent;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.NativeAdResourceLoader;
import com.privito.sdk.mediation.NativeAdVastCacheLoader;
import com.privito.sdk.mediation.NativeAdVastLoader;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.PhasedLoadable;
import com.privito.sdk.mediation.ViewImpressionTracker;
import com.privito.sdk.mediation.ViewImpressionTrackerManager;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.vast.EventManager;
import com.privito.sdk.vast.EventSubscriber;
import com.privito.sdk.vast.VastMediaLoadingEventSubscriber;
import com.privito.sdk.vast.domain.CacheStatus;
import com.privito.sdk.vast.domain.VastModel;
import com.privito.sdk.vast.widget.NativeVastView;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Native adapter used to fill and control native ad view
 */
class NativeAdAdapter implements View.OnClickListener, CacheStatusListener, BannerEventListener, Dumpable, Latent, NativeAdResourceLoader.Listener, NativeAdVastLoader.Listener, NativeMediationAdapter, PhasedLoadable.Listener, PhasedLoadable, ViewImpressionTracker.Listener {

    @NonNull
    private final MediationAdapter.Listener listener;
    @NonNull
    private final NativeAdData nativeAdData;
    @NonNull
    private final NativeAdResourceLoader resourceLoader;
    /**
     * Times the resource (CDN) load from startCdnMeasure in loadAdResources to stopCdnMeasure in
     * onAllResourceLoaded or onFailedToLoad.
     */
    @NonNull
    private final Latency.Builder latency;
    @NonNull
    private final NativeAdVastCacheLoader vastCacheLoader;
    @NonNull
    private final NativeAdVastLoader vastLoader;
    @NonNull
    private final ViewImpressionTrackerManager impressionTracker;
    @NonNull
    private final MediationLogger logger;
    @NonNull
    private final Context context;
    private final boolean videoAllowed;
    @NonNull
    private final ShowAdCommand mediationCommand;
    /**
     * Never null: when no coordinator is supplied, the adapter uses itself, so every phase
     * callback lands in this class.
     */
    @NonNull
    private final PhasedLoadable.Listener phasedListener;
    /**
     * Null when video is not allowed or the API level is below 14, which is why every use checks
     * for null.
     */
    @Nullable
    private final MediaLayoutRegistry mediaLayoutRegistry;
    /**
     * The layout created by the latest renderAdView call; null when video did not apply or after
     * invalidateAd.
     */
    @Nullable
    private MediaLayout mediaLayout;
    /**
     * Set only when setVideoAvailable starts media caching, and unsubscribed in invalidateAd.
     */
    @Nullable
    private EventSubscriber mediaSubscriber;
    /**
     * Null until resources finish loading, then replaced by the AdData returned from the VAST and
     * cache callbacks.
     */
    @Nullable
    private NativeAdData.AdData adData;
    /**
     * Set only by invalidateAd and never reset, so clicks after invalidation are ignored.
     */
    private boolean destroyed;
    /**
     * True from the time video becomes available until media caching fails. While true, view-based
     * impressions are suppressed and the impression comes from video start through onImpression.
     */
    private boolean videoLoading;
    private boolean videoAvailable;

    NativeAdAdapter(@NonNull final Context context,
                    @NonNull final ShowAdCommand mediationCommand,
                    final boolean videoAllowed,
                    @Nullable final PhasedLoadable.Listener phasedListener,
                    @NonNull final MediationAdapter.Listener listener,
                    @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        // The production path takes the native data from the command and creates its own resource
        // loader, latency builder and cache loader.
        this(context, mediationCommand, videoAllowed, phasedListener, listener, logger,
                mediationCommand.getNativeAdData(), new NativeAdResourceLoader(context), new Latency.Builder(),
                new NativeAdVastCacheLoader(context));
    }

    @VisibleForTesting
    NativeAdAdapter(@NonNull final Context context,
                    @NonNull final ShowAdCommand mediationCommand,
                    final boolean videoAllowed,
                    @Nullable final PhasedLoadable.Listener phasedListener,
                    @NonNull final MediationAdapter.Listener listener,
                    @NonNull final MediationLogger logger,
                    @Nullable final NativeAdData nativeAdData,
                    @NonNull final NativeAdResourceLoader resourceLoader,
                    @NonNull final Latency.Builder latency,
                    @NonNull final NativeAdVastCacheLoader vastCacheLoader) throws InvalidConfigurationException {
        // Rejecting null here lets every later access to nativeAdData skip null checks.
        if (nativeAdData == null) {
            throw new InvalidConfigurationException("Received wrong data for server native controller");
        }
        this.videoAllowed = videoAllowed;
        this.context = context;
        this.mediationCommand = mediationCommand;
        this.listener = listener;
        this.logger = logger;
        this.phasedListener = phasedListener != null ? phasedListener : this;
        this.nativeAdData = nativeAdData;
        this.resourceLoader = resourceLoader;
        this.latency = latency;
        this.vastCacheLoader = vastCacheLoader;
        this.vastLoader = new NativeAdVastLoader(context);
        this.impressionTracker = new ViewImpressionTrackerManager();
        // MediaLayout and its registry require API 14, so older devices never render video even
        // when it is allowed.
        if (videoAllowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.mediaLayoutRegistry = new MediaLayoutRegistry();
        } else {
            this.mediaLayoutRegistry = null;
        }
    }

    /**
     * Returns a subscriber only when a media model exists and its cache status is neither
     * STREAMING nor LOADED. For example, a LOADED model gives null and no caching is started,
     * while any other status gives a subscriber for its media URL.
     */
    @Nullable
    @VisibleForTesting
    static EventSubscriber createEventSubscriber(@NonNull final NativeAdData.AdData adData, @Nullable final CacheStatusListener listener) {
        final VastMediaLoadingEventSubscriber subscriber;
        if (adData.vastTag != null &&
                adData.vastTag.vast != null &&
                adData.vastTag.vast.mediaModel != null &&
                adData.vastTag.vast.mediaModel.cacheStatus.status != CacheStatus.Status.STREAMING &&
                adData.vastTag.vast.mediaModel.cacheStatus.status != CacheStatus.Status.LOADED) {
            subscriber = new VastMediaLoadingEventSubscriber(adData.vastTag.vast.mediaModel.mediaUrl);
            subscriber.setListener(new VastMediaLoadingEventSubscriber.Listener() {
                @Override
                public void onLoaded(@NonNull final String requestUrl, @NonNull final String cacheUrl) {
                    // The outcome reaches the adapter as an AdData with cache status LOADED and
                    // the cache URL; with a null listener it is dropped.
                    if (listener != null) {
                        listener.onCacheLoaded(NativeAdData.AdData.updateCacheStatus(
                                adData, new CacheStatus(CacheStatus.Status.LOADED, cacheUrl)));
                    }
                }

                @Override
                public void onError(@NonNull final String url, @Nullable final String reason) {
                    // On error the status becomes ERROR, which leads onCacheFailed to turn video
                    // off.
                    if (listener != null) {
                        listener.onCacheFailed(NativeAdData.AdData.updateCacheStatus(
                                adData, new CacheStatus(CacheStatus.Status.ERROR)));
                    }
                }
            });
        } else {
            subscriber = null;
        }
        return subscriber;
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        // vastView exists only inside a MediaLayout, so pause and resume reach the player only
        // after a video render.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mediaLayout != null) {
            mediaLayout.vastView.onPause();
        }
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mediaLayout != null) {
            mediaLayout.vastView.onResume();
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    @Override
    public void loadAd() {
        // Starts the phase chain, passing the coordinator that later receives onResourcesLoaded.
        loadAdResources(phasedListener);
    }

    @Override
    public void interruptLoadAd(@NonNull final AdapterStatus reason) {
        invalidateAd();
        listener.onFailedToLoad(mediationCommand, reason);
    }

    @UiThread
    @Override
    public void showAd() {
        // Native ads are displayed through renderAdView, so the fullscreen-style showAd is
        // rejected.
        throw new UnsupportedOperationException();
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull final NativeAdView nativeAdView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions) {
        // Before onAllResourceLoaded, adData is null, and a render request is only logged.
        if (adData == null) {
            logger.error("[Privito] nativeAd does not available for showing");
        } else {
            if (videoAllowed &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                    adData.vastTag != null &&
                    adData.vastTag.vast != null &&
                    adData.vastTag.vast.mediaModel != null &&
                    mediaLayoutRegistry != null) {
                // The previous layout is found by id and released first, so rendering the same
                // view again does not stack layouts or leave an old player running.
                removeMediaLayout(nativeAdView);
                mediaLayout = new MediaLayout(nativeAdView.getContext());
                // This id is what removeMediaLayout searches for on the next render.
                mediaLayout.setId(R.id.amp_core_media_view);
                if (adData.image != null) {
                    // The image stays hidden behind the video as a fallback that onError reveals;
                    // tapping it goes to this adapter's onClick.
                    mediaLayout.setImage(adData.image.drawable, this);
                }

                // Registration wires the layout's video start and completion to onImpression and
                // onVideoCompleted, and records it so clear can release it.
                mediaLayoutRegistry.register(mediaLayout, this);
                mediaLayout.setVast(adData.vastTag.vast);
            } else {
                mediaLayout = null;
            }
            // With mediaLayout null, the view renders the ad without a media area.
            nativeAdView.renderAdData(adData, null, mediaLayout);
            // A failed tracker registration is only logged; rendering and click wiring still go
            // ahead.
            if (!impressionTracker.add(nativeAdView, this, impressionOptions, visibilityChecker)) {
                logger.error("[Privito] nativeAd was unable to track impression");
            }
            setClickListeners(nativeAdView.getClickableViews());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void removeMediaLayout(@NonNull final NativeAdView nativeAdView) {
        final MediaLayout mediaView = (MediaLayout) nativeAdView.findViewById(R.id.amp_core_media_view);
        if (mediaView != null) {
            mediaView.release();
            mediaView.removeAllViews();
            nativeAdView.removeView(mediaView);
        }
    }

    /**
     * Cancels both loaders and the media event subscription before clear, so late load callbacks
     * stop arriving and onClick sees destroyed set.
     */
    @Override
    public void invalidateAd() {
        mediaLayout = null;
        destroyed = true;
        resourceLoader.cancel();
        vastLoader.cancel();
        EventManager.getInstance().unsubscribe(mediaSubscriber);
        clear();
    }

    /**
     * Clear releases tracking and every registered media layout, but it does not cancel loaders or
     * mark the adapter destroyed; invalidateAd adds those steps.
     */
    @Override
    public void clear() {
        impressionTracker.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mediaLayoutRegistry != null) {
            mediaLayoutRegistry.releaseAll();
        }
    }

    @Override
    public void recordImpression(@NonNull final View view) {
        // While video media is loading, the view tracker's impression is ignored so the impression
        // is not reported twice with the one from video start.
        if (!videoLoading) {
            listener.onBannerShow(mediationCommand, nativeAdData.callbacks.impressionUrls);
        }
    }

    private void setClickListeners(@NonNull final Collection<View> views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View v) {
        if (!destroyed) {
            listener.onBannerClicked(mediationCommand, nativeAdData.callbacks.clickUrls, nativeAdData.callbacks.impressionUrls);
            // The click is reported with both click and impression URLs before the destination is
            // opened.
            nativeAdData.openDestinationUrl(context);
        }
    }

    @Override
    public void dump(@NonNull final Printer pw, @NonNull final String prefix) {
        // Prints the state from toString plus the identity hash, then the tracker's own dump under
        // the same prefix.
        pw.println(prefix + "PrivitoNativeAdapter (" + this.toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        impressionTracker.dump(pw, prefix);
    }

    @NonNull
    @Override
    public String toString() {
        return "isDestroyed:" + destroyed + "; isVideoAllowed:" + videoAllowed + ";isVideoAvailable:" + videoAvailable;
    }

    @Nullable
    @Override
    public Latency getLatency() {
        // Builds a fresh Latency from the builder on each call, reflecting whatever CDN measure
        // has been recorded so far.
        return latency.build();
    }

    @UiThread
    @Override
    public void loadAdResources(@NonNull final PhasedLoadable.Listener listener) {
        this.listener.onStartLoad(mediationCommand, NetworkTimeout.STANDARD);
        latency.startCdnMeasure();
        resourceLoader.load(nativeAdData.adData, this);
    }

    @Override
    public void checkVideoAvailable(@NonNull final PhasedLoadable.Listener listener) {
        // Without VAST XML, video is reported unavailable at once and no VAST load is made.
        if (adData == null || adData.vastTag == null || TextUtils.isEmpty(adData.vastTag.xml)) {
            listener.onVideoChecked(false, this);
        } else {
            vastLoader.load(adData, this);
        }
    }

    @Override
    public boolean isVideoAllowed() {
        return videoAllowed;
    }

    @Override
    public void completeLoading() {
        // The final phase, which reports the ad as loaded to mediation.
        listener.onBannerLoaded(mediationCommand);
    }

    @Override
    public boolean isVideoAvailable() {
        return videoAvailable;
    }

    @Override
    public void setVideoAvailable(final boolean value) {
        // Video counts as available only when it is allowed, requested and a media model exists.
        // For example, value true with a null mediaModel still sets videoAvailable to false.
        if (videoAllowed && value && adData != null && adData.vastTag != null && adData.vastTag.vast != null && adData.vastTag.vast.mediaModel != null) {
            videoAvailable = true;
            videoLoading = true;
            mediaSubscriber = createEventSubscriber(adData, this);
            // A null subscriber means the media is already streaming or loaded, so no caching
            // starts, and videoLoading stays true until a cache failure.
            if (mediaSubscriber != null) {
                vastCacheLoader.load(adData.vastTag.vast.mediaModel);
                EventManager.getInstance().subscribe(mediaSubscriber, VastMediaLoadingEventSubscriber.getEventActions());
            }
        } else {
            videoAvailable = false;
        }
    }

    @Override
    public void onAllResourceLoaded(@NonNull final NativeAdData.AdData adData) {
        latency.stopCdnMeasure();
        this.adData = adData;
        // adData must be stored before the coordinator is notified, because the next phase reads
        // it in checkVideoAvailable.
        phasedListener.onResourcesLoaded(this);
    }

    @Override
    public void onFailedToLoad(@NonNull final IOException exception) {
        latency.stopCdnMeasure();
        logger.error("[Privito] failed to load images", exception);
        // A resource failure ends loading through the mediation listener, and the phase
        // coordinator is not notified.
        listener.onFailedToLoad(mediationCommand, AdapterStatus.ERROR);
    }

    @Override
    public void onImpression() {
        // Called when the video starts; unlike recordImpression, it is not gated by videoLoading.
        listener.onBannerShow(mediationCommand, nativeAdData.callbacks.impressionUrls);
    }

    @Override
    public void onResourcesLoaded(@NonNull final PhasedLoadable phasedLoadable) {
        // Without video, loading completes right after resources; otherwise the VAST check runs
        // with this adapter as its listener.
        if (videoAllowed) {
            checkVideoAvailable(this);
        } else {
            listener.onBannerLoaded(mediationCommand);
        }
    }

    @Override
    public void onVideoCompleted() {
        listener.onVideoComplete(mediationCommand);
    }

    @Override
    public void onVideoChecked(final boolean available, @NonNull final PhasedLoadable phasedLoadable) {
        // Video state must be settled before completeLoading reports the ad as loaded.
        setVideoAvailable(available);
        completeLoading();
    }

    @Override
    public void onCacheLoaded(@NonNull final NativeAdData.AdData adData) {
        this.adData = adData;
    }

    @Override
    public void onCacheFailed(@NonNull final NativeAdData.AdData adData) {
        this.adData = adData;
        // A cache failure turns video off and re-enables view-based impressions.
        videoLoading = false;
        videoAvailable = false;
    }

    @Override
    public void onVastLoaded(@NonNull final NativeAdData.AdData adData) {
        this.adData = adData;
        // A VAST document without a media model counts as no video.
        if (this.adData.vastTag != null && this.adData.vastTag.vast != null && this.adData.vastTag.vast.mediaModel != null) {
            phasedListener.onVideoChecked(true, this);
        } else {
            phasedListener.onVideoChecked(false, this);
        }
    }

    @Override
    public void onVastFailedToLoad(@NonNull final IOException exception) {
        phasedListener.onVideoChecked(false, this);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class MediaLayout extends RelativeLayout implements NativeVastView.Listener {

        @NonNull
        final ImageView imageView;
        @NonNull
        final NativeVastView vastView;
        @Nullable
        private BannerEventListener listener;

        MediaLayout(@NonNull final Context context) {
            this(context, null);
        }

        MediaLayout(@NonNull final Context context, @Nullable final AttributeSet attrs) {
            this(context, attrs, 0);
        }

        MediaLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.setLayoutParams(params);
            this.setBackgroundColor(Color.TRANSPARENT);

            LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView = new ImageView(context);
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            // The image starts hidden and appears only when the player reports an error.
            imageView.setVisibility(GONE);
            addView(imageView);

            LayoutParams vastLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            vastLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            vastView = new NativeVastView(context);
            vastView.setLayoutParams(vastLayoutParams);
            vastView.setBackgroundColor(Color.TRANSPARENT);
            addView(vastView);
        }

        void setImage(@Nullable final Drawable drawable, @NonNull final OnClickListener onClickListener) {
            imageView.setImageDrawable(drawable);
            imageView.setOnClickListener(onClickListener);
        }

        void setVast(@NonNull final VastModel vastModel) {
            vastView.setVast(vastModel);
        }

        void setListener(@Nullable final BannerEventListener listener) {
            this.listener = listener;
            // The layout itself is the player's listener and relays events only while a
            // BannerEventListener is set; release clears it.
            vastView.setListener(this);
        }

        void release() {
            listener = null;
            vastView.clear();
        }

        @Override
        public void onClick() {
            // do nothing
        }

        @Override
        public void onError() {
            // Posted to the layout's message queue. It falls back to the image when one was set,
            // otherwise it hides the whole layout.
            this.post(new Runnable() {
                @Override
                public void run() {
                    if (imageView.getDrawable() != null) {
                        imageView.setVisibility(VISIBLE);
                        vastView.setVisibility(GONE);
                    } else {
                        setVisibility(GONE);
                    }
                }
            });
        }

        @Override
        public void onCompleted() {
            if (listener != null) {
                listener.onVideoCompleted();
            }
        }

        @Override
        public void onStarted() {
            // Starting playback makes the layout visible and hides the fallback image before the
            // impression is reported.
            setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            vastView.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onImpression();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static class MediaLayoutRegistry {
        @NonNull
        @VisibleForTesting
        final Map<MediaLayout, BannerEventListener> mediaLayouts = new HashMap<>();

        public void register(@NonNull final MediaLayout mediaLayout, @NonNull final BannerEventListener listener) {
            mediaLayout.setListener(listener);
            mediaLayouts.put(mediaLayout, listener);
        }

        /**
         * Releases each layout, then empties the map so a later render starts with an empty
         * registry.
         */
        public void releaseAll() {
            for (MediaLayout mediaLayout : mediaLayouts.keySet()) {
                mediaLayout.release();
            }
            mediaLayouts.clear();
        }
    }
}
