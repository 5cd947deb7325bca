/*
 * Caches the video of a VAST media model on a new thread for each call. It announces the outcome
 * through EventManager as an intent: ACTION_LOADED with the cached url, or ACTION_ERROR with the
 * failure message. Both carry the requested url, so subscribers can match the event to their
 * request.
 */
package com.privito.sdk.mediation;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.privito.sdk.utils.IoUtils;
import com.privito.sdk.utils.MediaStorage;
import com.privito.sdk.vast.EventManager;
import com.privito.sdk.vast.VastMediaLoadingEventSubscriber;
import com.privito.sdk.vast.domain.VastMediaModel;
import com.privito.sdk.vast.util.UrlStreamer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a video into MediaStorage and publishes the outcome to EventManager.
 */
public class NativeAdVastCacheLoader {

    @NonNull
    private final MediaStorage mediaStorage;

    public NativeAdVastCacheLoader(@NonNull Context context) {
        this.mediaStorage = new MediaStorage(context);
    }

    public void load(@NonNull final VastMediaModel mediaModel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = mediaModel.mediaUrl;
                Intent event;
                try {
                    File file = mediaStorage.getFile(url);
                    // The download goes to a .part file first and is renamed only after a full
                    // copy, so the cached file appears only once the copy has finished.
                    File partial = new File(file.getPath() + ".part");
                    InputStream in = UrlStreamer.openUrlStream(url);
                    OutputStream out = null;
                    try {
                        file.getParentFile().mkdirs();
                        out = new FileOutputStream(partial);
                        // Any IOException from opening the file or copying passes through the
                        // finally into the catch below and becomes an error event.
                        IoUtils.copy(in, out);
                    } finally {
                        IoUtils.closeQuietly(in);
                        IoUtils.closeQuietly(out);
                    }
                    // renameTo reports failure by returning false, not by throwing, so the failure
                    // is turned into an IOException here.
                    if (!partial.renameTo(file)) {
                        throw new IOException("Cannot store " + url);
                    }
                    event = new Intent(VastMediaLoadingEventSubscriber.ACTION_LOADED)
                            .putExtra(VastMediaLoadingEventSubscriber.EXTRA_CACHE_URL, mediaStorage.getCachedUrl(url));
                } catch (IOException e) {
                    event = new Intent(VastMediaLoadingEventSubscriber.ACTION_ERROR)
                            .putExtra(VastMediaLoadingEventSubscriber.EXTRA_REASON, e.getMessage());
                }
                EventManager.getInstance().publish(event.putExtra(VastMediaLoadingEventSubscriber.EXTRA_REQUEST_URL, url));
            }
        }, "Privito_VastCache").start();
    }
}
