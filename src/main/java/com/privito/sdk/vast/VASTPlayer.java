/*
 * Fetches a VAST document on a Loader thread, turns it into a VastModel with VastModelLoader, and
 * keeps that model for play. The listener hears vastReady or vastError from prepareVastModel; play
 * then hands the model, the close-button choice and the same listener to VastPlayerActivity. play
 * does nothing until a load has succeeded, and a later successful load replaces the stored model.
 */
package com.privito.sdk.vast;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.network.Loader;
import com.privito.sdk.network.VastModelLoader;
import com.privito.sdk.utils.IoUtils;
import com.privito.sdk.utils.MediaStorage;
import com.privito.sdk.vast.domain.VastModel;
import com.privito.sdk.vast.util.UrlStreamer;
import com.privito.sdk.vast.util.VASTLog;
import com.privito.sdk.vast.widget.VastPlayerActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a VAST document from a url, models it, and plays it fullscreen in VastPlayerActivity.
 */
public class VASTPlayer {

    /**
     * The document could not be read, or holds no media this device plays (VAST's XML error).
     */
    public static final int ERROR_LOADING = 100;

    public interface VASTPlayerListener {
        void vastReady();

        void vastError(int error);

        void vastShow();

        void vastClick();

        void vastComplete();

        void vastDismiss();

        void vastClose();
    }

    @NonNull
    private final Context context;
    private final boolean closeButtonEnabled;
    @NonNull
    private final VASTPlayerListener listener;
    @Nullable
    private VastModel model;

    public VASTPlayer(@NonNull Context context, boolean closeButtonEnabled, @NonNull VASTPlayerListener listener) {
        this.context = context;
        this.closeButtonEnabled = closeButtonEnabled;
        this.listener = listener;
    }

    /**
     * Each call makes its own Loader and releases it in whichever callback ends the load, so the
     * loader does not outlive the request. A document that loads but yields no model or no
     * playable media is reported as ERROR_LOADING, the same as a cancel or an I/O failure.
     */
    public void prepareVastModel(@NonNull final String url) {
        final Loader loader = new Loader("Privito_Loader_VASTPlayer");
        loader.startLoading(new UrlModelLoadable(context, url), new Loader.Callback() {
            @Override
            public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
                loader.release();
                VastModel loaded = ((UrlModelLoadable) loadable).getModel();
                if (loaded == null || loaded.mediaModel == null) {
                    listener.vastError(ERROR_LOADING);
                } else {
                    model = loaded;
                    listener.vastReady();
                }
            }

            @Override
            public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
                loader.release();
                listener.vastError(ERROR_LOADING);
            }

            @Override
            public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
                loader.release();
                VASTLog.e("VAST document at " + url + " not loaded", e);
                listener.vastError(ERROR_LOADING);
            }
        });
    }

    /**
     * Does nothing before vastReady.
     */
    public void play() {
        if (model != null) {
            Intent intent = VastPlayerActivity.buildIntent(context, model, closeButtonEnabled, listener);
            // A non-Activity context needs a new task to start the activity.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Reads the document at a url, then models it with VastModelLoader.
     */
    private static class UrlModelLoadable implements Loader.Loadable {
        @NonNull
        private final Context context;
        @NonNull
        private final String url;
        /**
         * Volatile because load writes it on the loader thread while getModel reads it from the
         * callback; it is set only after load returns, so a failed or unfinished load reads as no
         * model.
         */
        @Nullable
        private volatile VastModelLoader modelLoader;
        /**
         * cancelLoad only records the request here; isLoadCanceled reports it back to the Loader.
         */
        private volatile boolean cancelled;

        UrlModelLoadable(@NonNull Context context, @NonNull String url) {
            this.context = context;
            this.url = url;
        }

        @Nullable
        VastModel getModel() {
            VastModelLoader loader = modelLoader;
            return loader == null ? null : loader.getModel();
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
        public void load() throws IOException, InterruptedException {
            InputStream in = UrlStreamer.openUrlStream(url);
            String xml;
            // The finally closes the stream even when reading or decoding fails; the whole body is
            // held in memory as one UTF-8 string.
            try {
                xml = new String(IoUtils.readBytes(in), "UTF-8");
            } finally {
                IoUtils.closeQuietly(in);
            }
            VastModelLoader loader = new VastModelLoader(context, new MediaStorage(context), xml);
            loader.load();
            // Set last, so getModel never sees a loader whose load has not returned.
            modelLoader = loader;
        }
    }
}
