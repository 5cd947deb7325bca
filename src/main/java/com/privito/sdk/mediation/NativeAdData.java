/*
 * Holds a native ad parsed from the server's JSON. fromJson builds it with only the urls and the
 * VAST xml. The loaders then produce new AdData instances that add drawables, the VAST model and
 * the video's cache status, while callbacks and destinationUrl stay fixed. Every class here is
 * immutable, so each update yields a new object that shares the unchanged parts.
 */
package com.privito.sdk.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.utils.BrowserUtils;
import com.privito.sdk.vast.domain.CacheStatus;
import com.privito.sdk.vast.domain.VastMediaModel;
import com.privito.sdk.vast.domain.VastModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A native ad as the show command carries it: what it shows (adData), its tracking urls
 * (callbacks) and where a click leads.
 */
public final class NativeAdData {

    /**
     * An image: its url, and its drawable once loaded.
     */
    public static final class Image {
        @NonNull
        public final String url;
        @Nullable
        public final Drawable drawable;

        public Image(@NonNull String url, @Nullable Drawable drawable) {
            this.url = url;
            this.drawable = drawable;
        }
    }

    /**
     * A VAST document: its xml, and its model once modelled.
     */
    public static final class VastTag {
        @NonNull
        public final String xml;
        @Nullable
        public final VastModel vast;

        public VastTag(@NonNull String xml, @Nullable VastModel vast) {
            this.xml = xml;
            this.vast = vast;
        }
    }

    /**
     * What the ad shows. Changes make a new instance.
     */
    public static final class AdData {
        @Nullable
        public final String title;
        @Nullable
        public final String text;
        @Nullable
        public final Image icon;
        @Nullable
        public final Image image;
        @Nullable
        public final VastTag vastTag;

        public AdData(@Nullable String title, @Nullable String text, @Nullable Image icon,
                      @Nullable Image image, @Nullable VastTag vastTag) {
            this.title = title;
            this.text = text;
            this.icon = icon;
            this.image = image;
            this.vastTag = vastTag;
        }

        /**
         * The same ad data with its video's cache status changed.
         */
        @NonNull
        public static AdData updateCacheStatus(@NonNull AdData adData, @NonNull final CacheStatus status) {
            // Without a modelled VAST there is no media model to change, so the very same instance
            // comes back; a tag whose xml was never modelled is left as it is.
            if (adData.vastTag == null || adData.vastTag.vast == null) {
                return adData;
            }
            // The model is rebuilt through its builder, changing only the media model's cache
            // status. The title, text, images and xml are carried over to a new AdData.
            VastModel vast = adData.vastTag.vast.newBuilder()
                    .setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
                        @NonNull
                        @Override
                        public VastMediaModel.Builder set(@NonNull VastMediaModel.Builder builder) {
                            return builder.setCacheStatus(status);
                        }
                    })
                    .build();
            return new AdData(adData.title, adData.text, adData.icon, adData.image,
                    new VastTag(adData.vastTag.xml, vast));
        }
    }

    /**
     * The urls the ad server tracks impressions and clicks with.
     */
    public static final class Callbacks {
        @NonNull
        public final List<String> impressionUrls;
        @NonNull
        public final List<String> clickUrls;

        Callbacks(@NonNull List<String> impressionUrls, @NonNull List<String> clickUrls) {
            // These are read-only views over the given lists; fromJson passes lists it has just
            // built, so nothing else holds them.
            this.impressionUrls = Collections.unmodifiableList(impressionUrls);
            this.clickUrls = Collections.unmodifiableList(clickUrls);
        }
    }

    @NonNull
    public final AdData adData;
    @NonNull
    public final Callbacks callbacks;
    @Nullable
    public final String destinationUrl;

    private NativeAdData(@NonNull AdData adData, @NonNull Callbacks callbacks, @Nullable String destinationUrl) {
        this.adData = adData;
        this.callbacks = callbacks;
        this.destinationUrl = destinationUrl;
    }

    /**
     * Reads title, text, iconUrl, imageUrl, vastTag (the VAST xml), impressionUrls, clickUrls and
     * destinationUrl. Null without a title.
     */
    @Nullable
    public static NativeAdData fromJson(@Nullable JSONObject json) {
        // optString gives an empty string for a missing key, so a missing or empty title rejects
        // the whole ad.
        if (json == null || TextUtils.isEmpty(json.optString("title"))) {
            return null;
        }
        // Missing urls come back empty, and each empty one becomes a null Image or VastTag. The
        // drawables and the VAST model start null until the loaders fill them.
        String iconUrl = json.optString("iconUrl");
        String imageUrl = json.optString("imageUrl");
        String vastXml = json.optString("vastTag");
        // text and destinationUrl use the null fallback, so they are null rather than empty when
        // absent.
        AdData adData = new AdData(json.optString("title"), json.optString("text", null),
                iconUrl.isEmpty() ? null : new Image(iconUrl, null),
                imageUrl.isEmpty() ? null : new Image(imageUrl, null),
                vastXml.isEmpty() ? null : new VastTag(vastXml, null));
        return new NativeAdData(adData,
                new Callbacks(strings(json.optJSONArray("impressionUrls")), strings(json.optJSONArray("clickUrls"))),
                json.optString("destinationUrl", null));
    }

    @NonNull
    private static List<String> strings(@Nullable JSONArray array) {
        List<String> list = new ArrayList<>();
        // A missing array gives an empty list. optString converts each element to a string, so a
        // number 5 becomes "5".
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Opens where the ad leads, in the browser.
     */
    public void openDestinationUrl(@NonNull Context context) {
        // A null or empty destination opens nothing.
        if (!TextUtils.isEmpty(destinationUrl)) {
            BrowserUtils.openUrl(context, destinationUrl, null, null);
        }
    }
}
