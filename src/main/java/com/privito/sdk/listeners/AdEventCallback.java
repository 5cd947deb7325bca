/*
 * Callbacks by which an ad tells the app that it loaded, failed with a ResponseStatus, opened, was
 * clicked, closed or completed.
 */
package com.privito.sdk.listeners;

import android.support.annotation.NonNull;

import com.privito.sdk.mediation.ResponseStatus;

/**
 * What an ad reports to the app.
 */
public interface AdEventCallback {
    void onAdLoaded();

    void onAdFailed(@NonNull ResponseStatus status);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdCompleted();
}
