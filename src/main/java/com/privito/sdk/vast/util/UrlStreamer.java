/*
 * Opens an input stream for a URL string through java.net.URL; malformed strings and connection
 * failures reach the caller as IOException.
 */
package com.privito.sdk.vast.util;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@VisibleForTesting
public abstract class UrlStreamer {

    @NonNull
    public static InputStream openUrlStream(@NonNull String url) throws IOException {
        return new URL(url).openStream();
    }

}
