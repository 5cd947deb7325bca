/*
 * Two callbacks: one for an impression and one for a finished video.
 */
package com.privito.sdk.listeners;

/**
 * What an ad's video reports while it plays.
 */
public interface BannerEventListener {
    void onImpression();

    void onVideoCompleted();
}
