/*
 * Implemented by anything that can report the Latency of its load, or null.
 */
package com.privito.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * Knows how long its loading took.
 */
public interface Latent {
    @Nullable
    Latency getLatency();
}
