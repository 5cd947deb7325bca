/*
 * Filters the media-loading events from EventManager down to one media url and turns them into
 * listener calls. Subscribe it with getEventActions; events whose requestUrl extra differs, and
 * all events while no listener is set, are dropped.
 */
package com.privito.sdk.vast;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Waits for the outcome of caching one media url.
 */
public class VastMediaLoadingEventSubscriber implements EventSubscriber {

    public static final String ACTION_LOADED = "com.privito.sdk.vast.MEDIA_LOADED";
    public static final String ACTION_ERROR = "com.privito.sdk.vast.MEDIA_ERROR";
    public static final String EXTRA_REQUEST_URL = "requestUrl";
    public static final String EXTRA_CACHE_URL = "cacheUrl";
    public static final String EXTRA_REASON = "reason";

    public interface Listener {
        void onLoaded(@NonNull String requestUrl, @NonNull String cacheUrl);

        void onError(@NonNull String url, @Nullable String reason);
    }

    @NonNull
    private final String mediaUrl;
    @Nullable
    private Listener listener;

    public VastMediaLoadingEventSubscriber(@NonNull String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @NonNull
    public static String[] getEventActions() {
        return new String[]{ACTION_LOADED, ACTION_ERROR};
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(@NonNull Intent event) {
        // Matching on the request url lets several subscribers, each waiting for its own media,
        // share the same two actions.
        if (listener == null || !mediaUrl.equals(event.getStringExtra(EXTRA_REQUEST_URL))) {
            return;
        }
        // A loaded event passes the cacheUrl extra and an error event the reason extra; an extra
        // missing from the intent arrives as null.
        if (ACTION_LOADED.equals(event.getAction())) {
            listener.onLoaded(mediaUrl, event.getStringExtra(EXTRA_CACHE_URL));
        } else if (ACTION_ERROR.equals(event.getAction())) {
            listener.onError(mediaUrl, event.getStringExtra(EXTRA_REASON));
        }
    }
}
