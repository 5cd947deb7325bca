package com.privito.sdk.mediation;

/**
 * A fullscreen adapter: it shows its ad over the activity.
 */
public interface FullscreenMediationAdapter extends MediationAdapter {
}
