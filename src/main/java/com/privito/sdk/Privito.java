/*
 * Holds the SDK version string that sdkVersion() returns; the private constructor leaves only
 * static access.
 */
package com.privito.sdk;

import android.support.annotation.NonNull;

public final class Privito {

    private static final String SDK_VERSION = "1.0.0";

    private Privito() {
    }

    /**
     * Sent to the SDK's servers with each request.
     */
    @NonNull
    public static String sdkVersion() {
        return SDK_VERSION;
    }
}
