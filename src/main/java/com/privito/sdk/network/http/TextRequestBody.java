/*
 * Adds nothing to StringBody; the text is sent as the same UTF-8 bytes with the given content
 * type.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;

/**
 * The same text body as StringBody, under the name the insights config uses.
 */
public class TextRequestBody extends StringBody {

    public TextRequestBody(@NonNull String text, @NonNull String contentType) throws UnsupportedEncodingException {
        super(text, contentType);
    }
}
