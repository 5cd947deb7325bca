package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Shows the ad it carries: html (an MRAID banner or a fullscreen ad) or a VAST video url.
 */
public class ShowAdCommand extends MediationCommand {

    @Nullable
    private final String html;
    @Nullable
    private final String videoUrl;

    public ShowAdCommand(@NonNull JSONObject json) {
        super(CommandType.SHOW_AD);
        html = json.optString("html", null);
        videoUrl = json.optString("videoUrl", null);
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
}
