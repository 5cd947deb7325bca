/*
 * Holds a latitude and longitude as boxed values, so either may be null when unset.
 */
package com.privito.sdk.network;

public class Location {
    public Double latitude;
    public Double longitude;
}
