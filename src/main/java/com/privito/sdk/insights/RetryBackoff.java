/*
 * Turns a failure count into a wait that a ttl caps.
 */
package com.privito.sdk.insights;

/**
 * The wait before the next attempt: 30 s doubled with each failure, never more than the ttl.
 */
class RetryBackoff {

    private static final long BASE_DELAY_MILLIS = 30 * 1000;

    private final int numFailures;
    private final long ttlMillis;

    RetryBackoff(int numFailures, long ttlMillis) {
        this.numFailures = numFailures;
        this.ttlMillis = ttlMillis;
    }

    long getDelayMillis() {
        // Example: 0 or 1 failures give 30000 ms, and 3 give 120000 ms; doublings stop at 20,
        // about 364 days, before the ttl cap applies.
        int doublings = Math.min(Math.max(numFailures - 1, 0), 20);
        return Math.min(ttlMillis, BASE_DELAY_MILLIS << doublings);
    }
}
