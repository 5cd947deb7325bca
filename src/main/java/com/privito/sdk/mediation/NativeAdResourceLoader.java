/*
 * Downloads a native ad's icon and image on a Loader and replies with a new AdData carrying their
 * drawables. load first cancels any earlier load, so at most one Loader is held at a time.
 * ImagesLoadable does the work, and each callback releases its Loader before telling the listener.
 * A canceled load reports nothing, and any failed download fails the whole load with its
 * IOException.
 */
package com.privito.sdk.mediation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.network.Loader;
import com.privito.sdk.utils.IoUtils;
import com.privito.sdk.vast.util.UrlStreamer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a native ad's icon and image, and answers with the ad data holding their drawables.
 */
public class NativeAdResourceLoader {

    public interface Listener {
        void onAllResourceLoaded(@NonNull NativeAdData.AdData adData);

        void onFailedToLoad(@NonNull IOException exception);
    }

    @NonNull
    private final Context context;
    @Nullable
    private Loader loader;

    public NativeAdResourceLoader(@NonNull Context context) {
        this.context = context;
    }

    public void load(@NonNull final NativeAdData.AdData adData, @NonNull final Listener listener) {
        // A new load replaces the previous one rather than running beside it.
        cancel();
        final Loader current = new Loader("Privito_Loader_NativeResources");
        loader = current;
        final ImagesLoadable loadable = new ImagesLoadable(context, adData);
        current.startLoading(loadable, new Loader.Callback() {
            @Override
            public void onLoadCompleted(@NonNull Loader.Loadable l) {
                current.release();
                // result is volatile, so the value written by load() is seen here even if load()
                // ran on another thread.
                listener.onAllResourceLoaded(loadable.result);
            }

            @Override
            public void onLoadCanceled(@NonNull Loader.Loadable l) {
                current.release();
            }

            @Override
            public void onLoadError(@NonNull Loader.Loadable l, @NonNull IOException e) {
                current.release();
                listener.onFailedToLoad(e);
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

    private static class ImagesLoadable implements Loader.Loadable {
        @NonNull
        private final Context context;
        @NonNull
        private final NativeAdData.AdData adData;
        /**
         * Written by load() and read by the completion callback.
         */
        private volatile NativeAdData.AdData result;
        private volatile boolean canceled;

        ImagesLoadable(@NonNull Context context, @NonNull NativeAdData.AdData adData) {
            this.context = context;
            this.adData = adData;
        }

        @Override
        public void cancelLoad() {
            canceled = true;
        }

        @Override
        public boolean isLoadCanceled() {
            return canceled;
        }

        @Override
        public void load() throws IOException {
            // The icon is downloaded before the image, so if the icon fails, the image is never
            // fetched. The VAST tag, title and text pass through unchanged.
            result = new NativeAdData.AdData(adData.title, adData.text, download(adData.icon),
                    download(adData.image), adData.vastTag);
        }

        @Nullable
        private NativeAdData.Image download(@Nullable NativeAdData.Image image) throws IOException {
            // An absent image stays absent rather than failing the load.
            if (image == null) {
                return null;
            }
            InputStream in = UrlStreamer.openUrlStream(image.url);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode, and that is turned into an
                // IOException so the listener hears onFailedToLoad.
                if (bitmap == null) {
                    throw new IOException("Not an image: " + image.url);
                }
                return new NativeAdData.Image(image.url, new BitmapDrawable(context.getResources(), bitmap));
            } finally {
                // The stream is closed whether decoding succeeded or threw.
                IoUtils.closeQuietly(in);
            }
        }
    }
}
