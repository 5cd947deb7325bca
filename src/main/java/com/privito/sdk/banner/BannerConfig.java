/*
 * Reads an ad unit's id, format and handshake key from the server's JSON into an immutable holder.
 * BaseAd hands that holder to each adapter it creates.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;

import com.privito.sdk.consts.BannerType;

import org.json.JSONObject;

/**
 * The ad unit's settings that come with the server's answer.
 */
public class BannerConfig {

    @NonNull
    public final String adUnitId;
    @NonNull
    public final BannerType bannerType;
    @NonNull
    public final String handshakeKey;

    public BannerConfig(@NonNull String adUnitId, @NonNull BannerType bannerType, @NonNull String handshakeKey) {
        this.adUnitId = adUnitId;
        this.bannerType = bannerType;
        this.handshakeKey = handshakeKey;
    }

    /**
     * Missing values are empty; an unknown type is STANDARD.
     */
    @NonNull
    public static BannerConfig fromJson(@NonNull JSONObject json) {
        // The match is exact and case-sensitive: "VIDEO" gives VIDEO, while "video", a missing key
        // or any other text leaves STANDARD.
        BannerType type = BannerType.STANDARD;
        for (BannerType value : BannerType.values()) {
            if (value.name().equals(json.optString("bannerType"))) {
                type = value;
            }
        }
        return new BannerConfig(json.optString("adUnitId"), type, json.optString("handshakeKey"));
    }
}
