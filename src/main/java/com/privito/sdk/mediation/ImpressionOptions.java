/*
 * Immutable thresholds for ViewImpressionTracker: minVisiblePercent goes to VisibilityChecker, and
 * minVisibleMillis is how long visibility must last without a break.
 */
package com.privito.sdk.mediation;

/**
 * When a shown view counts as an impression: at least this share of it visible for this long.
 */
public class ImpressionOptions {

    public final int minVisiblePercent;
    public final long minVisibleMillis;

    public ImpressionOptions(int minVisiblePercent, long minVisibleMillis) {
        this.minVisiblePercent = minVisiblePercent;
        this.minVisibleMillis = minVisibleMillis;
    }
}
