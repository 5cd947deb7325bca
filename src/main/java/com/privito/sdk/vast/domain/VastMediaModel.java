/*
 * Immutable media url and cache status; changes go through toBuilder, which copies both into a
 * Builder so that a new status can be set and a new model built.
 */
package com.privito.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The media file picked from a VAST document and its cache status.
 */
public final class VastMediaModel {

    @NonNull
    public final String mediaUrl;
    @NonNull
    public final CacheStatus cacheStatus;

    private VastMediaModel(@NonNull String mediaUrl, @NonNull CacheStatus cacheStatus) {
        this.mediaUrl = mediaUrl;
        this.cacheStatus = cacheStatus;
    }

    /**
     * The local file once loaded, otherwise the media url itself.
     */
    @NonNull
    public String playUrl() {
        // Falls back to the remote url for every status but LOADED, and also for LOADED without a
        // url; e.g. LOADED with a file URI plays that file, while STREAMING plays the media url.
        return cacheStatus.status == CacheStatus.Status.LOADED && cacheStatus.url != null
                ? cacheStatus.url : mediaUrl;
    }

    @NonNull
    public Builder toBuilder() {
        return new Builder(mediaUrl).setCacheStatus(cacheStatus);
    }

    public static final class Builder {
        @NonNull
        private final String mediaUrl;
        @Nullable
        private CacheStatus cacheStatus;

        public Builder(@NonNull String mediaUrl) {
            this.mediaUrl = mediaUrl;
        }

        @NonNull
        public Builder setCacheStatus(@Nullable CacheStatus cacheStatus) {
            this.cacheStatus = cacheStatus;
            return this;
        }

        /**
         * A media file with no status is still loading.
         */
        @NonNull
        public VastMediaModel build() {
            // A null status, whether never set or set to null, becomes IS_LOADING.
            return new VastMediaModel(mediaUrl,
                    cacheStatus == null ? new CacheStatus(CacheStatus.Status.IS_LOADING) : cacheStatus);
        }
    }
}
