/*
 * Loads a VAST model from an XML string on a worker thread. load decodes the XML and prepares a
 * model by picking media, icons and companion ads. If the chosen media is still marked as loading
 * and the media storage already holds a cached copy, load rebuilds the model with the media marked
 * loaded at the cached URL. The result is published through a volatile field that getModel reads,
 * so it stays null until load finishes. Cancelling only sets a volatile flag, read back through
 * isLoadCanceled.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.utils.MediaStorage;
import com.privito.sdk.vast.domain.CacheStatus;
import com.privito.sdk.vast.domain.CompanionAdPicker;
import com.privito.sdk.vast.domain.IconPicker;
import com.privito.sdk.vast.domain.MediaPicker;
import com.privito.sdk.vast.domain.Vast;
import com.privito.sdk.vast.domain.VastMediaModel;
import com.privito.sdk.vast.domain.VastModel;

import java.io.IOException;

public class VastModelLoader implements Loader.Loadable {

    @NonNull
    private final MediaStorage mediaStorage;
    @NonNull
    private final String xml;
    @NonNull
    private final Context context;

    /**
     * Written by load on the worker thread and read from other threads, hence volatile; it stays
     * null before load completes or if load throws.
     */
    @Nullable
    private volatile VastModel model;
    private volatile boolean cancelled;

    public VastModelLoader(@NonNull Context context,
                           @NonNull MediaStorage mediaStorage,
                           @NonNull String xml) {
        this.context = context;
        this.mediaStorage = mediaStorage;
        this.xml = xml;
    }

    @Nullable
    public VastModel getModel() {
        return model;
    }

    @Override
    public void cancelLoad() {
        cancelled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return cancelled;
    }

    @Override
    @WorkerThread
    public void load() throws IOException, InterruptedException {
        // A null decode result becomes an IOException, so callers see one failure type for bad XML
        // and for I/O errors.
        final Vast source = Vast.process(xml);
        if (source == null) {
            throw new IOException("Failed to decode stream.");
        }

        final VastModel prepared = VastModel.Processor.prepare(
                source,
                new MediaPicker(context),
                new IconPicker(),
                new CompanionAdPicker(context));

        // cacheUrl is non-null only when the media was still loading and storage reports a copy;
        // otherwise the prepared model is kept unchanged.
        String cacheUrl = resolveCacheUrl(prepared);
        if (cacheUrl != null) {
            model = prepared.newBuilder()
                    .setVastMediaModel(applyCacheStatus(cacheUrl))
                    .build();
        } else {
            model = prepared;
        }
    }

    @Nullable
    private String resolveCacheUrl(@Nullable final VastModel model) {
        // Returns null for a missing model, missing media, or media in any status other than
        // IS_LOADING; otherwise it returns whatever storage reports for the media URL, which may
        // itself be null.
        if (model == null || model.mediaModel == null
                || model.mediaModel.cacheStatus.status != CacheStatus.Status.IS_LOADING) {
            return null;
        }
        return mediaStorage.getCachedUrl(model.mediaModel.mediaUrl);
    }

    /**
     * The setter is applied by the model's builder to its media builder, replacing only the cache
     * status with LOADED and the cached URL.
     */
    @NonNull
    private VastModel.Setter<VastMediaModel.Builder> applyCacheStatus(@NonNull final String cacheUrl) {
        return new VastModel.Setter<VastMediaModel.Builder>() {
            @NonNull
            @Override
            public VastMediaModel.Builder set(@NonNull VastMediaModel.Builder builder) {
                return builder.setCacheStatus(
                        new CacheStatus(CacheStatus.Status.LOADED, cacheUrl));
            }
        };
    }
}
