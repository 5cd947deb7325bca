/*
 * Turns a native ad's VAST xml into a VastModel through a VastModelLoader run on a Loader. It then
 * replies with a new AdData holding the model beside the same xml. Like NativeAdResourceLoader, it
 * keeps one Loader at a time and cancels the previous one when a new load starts. Unlike it, a
 * canceled load is reported to the listener as a failure.
 */
package com.privito.sdk.mediation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.network.Loader;
import com.privito.sdk.network.VastModelLoader;
import com.privito.sdk.utils.MediaStorage;

import java.io.IOException;

/**
 * Models a native ad's VAST tag, and answers with the ad data holding the model.
 */
public class NativeAdVastLoader {

    public interface Listener {
        void onVastLoaded(@NonNull NativeAdData.AdData adData);

        void onVastFailedToLoad(@NonNull IOException exception);
    }

    @NonNull
    private final Context context;
    @Nullable
    private Loader loader;

    public NativeAdVastLoader(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The ad data must hold a VAST tag.
     */
    public void load(@NonNull final NativeAdData.AdData adData, @NonNull final Listener listener) {
        final NativeAdData.VastTag tag = adData.vastTag;
        final VastModelLoader modelLoader = new VastModelLoader(context, new MediaStorage(context), tag.xml);
        cancel();
        // This local shadows the field, so each callback releases its own Loader even after a
        // newer load has replaced the field.
        final Loader loader = new Loader("Privito_Loader_NativeVast");
        this.loader = loader;
        loader.startLoading(modelLoader, new Loader.Callback() {
            @Override
            public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
                loader.release();
                // The model is read only on completion; the other fields of adData are copied
                // unchanged.
                listener.onVastLoaded(new NativeAdData.AdData(adData.title, adData.text, adData.icon, adData.image,
                        new NativeAdData.VastTag(tag.xml, modelLoader.getModel())));
            }

            @Override
            public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
                loader.release();
                // Cancellation is turned into an IOException, so the listener has a single failure
                // path.
                listener.onVastFailedToLoad(new IOException("VAST loading canceled"));
            }

            @Override
            public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
                loader.release();
                listener.onVastFailedToLoad(e);
            }
        });
    }

    /**
     * Stops a load; its listener hears nothing more.
     */
    public void cancel() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }
}
