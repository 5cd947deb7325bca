/*
 * The reason an ad load failed, as handed to AdEventCallback.onAdFailed.
 */
package com.privito.sdk.mediation;

/**
 * Why an ad did not load: no answer from the ad server, an answer it refused or could not give,
 * or no command of the answer loaded.
 */
public enum ResponseStatus {
    NETWORK_ERROR, SERVER_ERROR, NO_FILL
}
