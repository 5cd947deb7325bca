/*
 * A request body made from text encoded once as UTF-8.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A text body, sent as UTF-8.
 */
public class StringBody extends RequestBody {

    @NonNull
    private final byte[] bytes;

    public StringBody(@NonNull String text, @NonNull String contentType) throws UnsupportedEncodingException {
        // Encoding happens here, so the length passed to RequestBody is the UTF-8 byte count. "é"
        // counts as 2 bytes, not 1 char.
        this(text.getBytes("UTF-8"), contentType);
    }

    private StringBody(@NonNull byte[] bytes, @NonNull String contentType) {
        super(contentType, bytes.length);
        this.bytes = bytes;
    }

    @Override
    public void writeTo(@NonNull OutputStream out) throws IOException {
        // Writes the same bytes each time, so the body can be sent again on a retry.
        out.write(bytes);
    }
}
