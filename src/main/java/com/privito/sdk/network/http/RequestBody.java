/*
 * Base for HTTP request bodies. The content type and length are fixed at construction, and
 * HttpClient sends both as headers before calling writeTo. A subclass must write exactly
 * contentLength bytes.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body: HttpClient sends its type and length as headers, then writes it.
 */
public abstract class RequestBody {

    @NonNull
    private final String contentType;
    private final long contentLength;

    protected RequestBody(@NonNull String contentType, long contentLength) {
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    @NonNull
    public String contentType() {
        return contentType;
    }

    public long contentLength() {
        return contentLength;
    }

    public abstract void writeTo(@NonNull OutputStream out) throws IOException;
}
