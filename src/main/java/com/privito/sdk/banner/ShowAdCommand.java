/*
 * Command carrying the ad itself, read from its JSON in the constructor: the markup, a video url
 * and the native ad object, each of which may be absent.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.mediation.NativeAdData;

import org.json.JSONObject;

/**
 * Shows the ad it carries: html (an MRAID banner or a fullscreen ad), a VAST video url or a native
 * ad.
 */
public class ShowAdCommand extends MediationCommand {

    @Nullable
    private final String html;
    @Nullable
    private final String videoUrl;
    @Nullable
    private final NativeAdData nativeAdData;

    public ShowAdCommand(@NonNull JSONObject json) {
        super(CommandType.SHOW_AD);
        // Stored once; getAdContent and getHtml both return this same value.
        html = json.optString("html", null);
        videoUrl = json.optString("videoUrl", null);
        // optJSONObject gives null when "native" is absent or not an object, and fromJson receives
        // that null as it is.
        nativeAdData = NativeAdData.fromJson(json.optJSONObject("native"));
    }

    /**
     * The MRAID markup of a banner.
     */
    @Nullable
    public String getAdContent() {
        return html;
    }

    /**
     * The markup of a fullscreen ad.
     */
    @Nullable
    public String getHtml() {
        return html;
    }

    @Nullable
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * The native ad of the command's "native" object, or null.
     */
    @Nullable
    public NativeAdData getNativeAdData() {
        return nativeAdData;
    }
}
