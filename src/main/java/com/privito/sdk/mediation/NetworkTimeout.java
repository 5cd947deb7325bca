/*
 * Load time limits for adapters; STANDARD allows 10000 milliseconds, ten seconds.
 */
package com.privito.sdk.mediation;

/**
 * How long an adapter may take to load once it has started.
 */
public enum NetworkTimeout {
    STANDARD(10000);

    public final long millis;

    NetworkTimeout(long millis) {
        this.millis = millis;
    }
}
