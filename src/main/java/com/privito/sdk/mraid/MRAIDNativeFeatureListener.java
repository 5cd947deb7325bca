/*
 * Callbacks through which MRAIDView hands a creative's device requests to the host, each with the
 * url or event JSON the page supplied.
 */
package com.privito.sdk.mraid;

/**
 * The device features that a creative asks for.
 */
public interface MRAIDNativeFeatureListener {
    void mraidNativeFeatureCallTel(String url);

    void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

    void mraidNativeFeaturePlayVideo(String url);

    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeatureStorePicture(String url);

    void mraidNativeFeatureSendSms(String url);
}
