package com.privito.sdk.mediation;

/**
 * A video adapter: it plays its ad fullscreen and reports its end.
 */
public interface VideoMediationAdapter extends MediationAdapter {
}
