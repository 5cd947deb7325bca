/*
 * Immutable value pairing a Status with an optional url; the one-argument constructor leaves the
 * url null.
 */
package com.privito.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Where a media file stands: still loading, streamed from its url, loaded into a local file (the
 * url), or failed.
 */
public final class CacheStatus {

    public enum Status {
        IS_LOADING, STREAMING, LOADED, ERROR
    }

    @NonNull
    public final Status status;
    /**
     * VastMediaModel.playUrl uses this url only when status is LOADED and the url is non-null.
     */
    @Nullable
    public final String url;

    public CacheStatus(@NonNull Status status) {
        this(status, null);
    }

    public CacheStatus(@NonNull Status status, @Nullable String url) {
        this.status = status;
        this.url = url;
    }
}
