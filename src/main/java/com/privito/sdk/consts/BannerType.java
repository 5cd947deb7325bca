/*
 * The formats; BannerConfig.fromJson matches server names to these exactly.
 */
package com.privito.sdk.consts;

/**
 * The format an ad unit serves.
 */
public enum BannerType {
    STANDARD, INTERSTITIAL, VIDEO, NATIVE
}
