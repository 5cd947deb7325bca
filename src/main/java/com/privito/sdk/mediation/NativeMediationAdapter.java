package com.privito.sdk.mediation;

/**
 * A native adapter: it renders its ad into a NativeAdView.
 */
public interface NativeMediationAdapter extends MediationAdapter {
}
