/*
 * The reason passed with a failed or interrupted adapter load.
 */
package com.privito.sdk.mediation;

/**
 * Why an adapter did not load.
 */
public enum AdapterStatus {
    ERROR, TIMEOUT
}
