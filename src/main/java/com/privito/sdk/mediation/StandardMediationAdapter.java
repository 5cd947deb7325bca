package com.privito.sdk.mediation;

/**
 * A banner adapter: it shows its ad in the container it was given.
 */
public interface StandardMediationAdapter extends MediationAdapter {
}
