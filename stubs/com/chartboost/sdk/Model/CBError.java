// Stand-in for Chartboost's error model: the impression and click error codes.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNAL, INTERNET_UNAVAILABLE, NO_AD_FOUND, NETWORK_FAILURE
    }

    public enum CBClickError {
        URI_INVALID, URI_UNRECOGNIZED, INTERNAL
    }
}
