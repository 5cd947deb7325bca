/*
 * Measures one CDN download with a builder: start, then stop, then build yields the elapsed
 * milliseconds, or null while either end is missing.
 */
package com.privito.sdk.mediation;

import android.os.SystemClock;
import android.support.annotation.Nullable;

/**
 * How long the download of an ad's resources from the CDN took.
 */
public final class Latency {

    public final long cdnMillis;

    private Latency(long cdnMillis) {
        this.cdnMillis = cdnMillis;
    }

    public static final class Builder {
        @Nullable
        private Long cdnStart;
        @Nullable
        private Long cdnStop;

        public void startCdnMeasure() {
            // Restarting clears the stop, so build never pairs a new start with an old stop.
            cdnStart = SystemClock.elapsedRealtime();
            cdnStop = null;
        }

        public void stopCdnMeasure() {
            if (cdnStart != null) {
                // A stop with no start is ignored, and a second stop overwrites the first.
                // Example: a start at 5000 and a stop at 5350 give cdnMillis 350.
                cdnStop = SystemClock.elapsedRealtime();
            }
        }

        /**
         * Null until a measure has been started and stopped.
         */
        @Nullable
        public Latency build() {
            return cdnStart == null || cdnStop == null ? null : new Latency(cdnStop - cdnStart);
        }
    }
}
