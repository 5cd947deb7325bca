/*
 * Turns an open HttpURLConnection into an HttpResponse. It reads the status, picks the body stream
 * and passes it to the subclass's readString. It then builds the response from the connection's
 * metadata and always disconnects afterwards.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads the status, headers and body (the error stream for an error status), hands the body to
 * readString, and disconnects.
 */
public abstract class ResponseHandler<T> implements ResponseAdapter<T> {

    @NonNull
    @Override
    public HttpResponse<T> adapt(@NonNull HttpURLConnection connection) throws IOException {
        try {
            final int statusCode = connection.getResponseCode();
            // Statuses of 400 and up have their body on the error stream; getInputStream would
            // throw for them instead.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can return null, for example when there is no body; an empty stream
            // stands in so readString never gets null.
            final T content = readString(statusCode, in != null ? in : new ByteArrayInputStream(new byte[0]));
            return HttpClient.<T>readMetadata(connection).setContent(content).build();
        } finally {
            // Runs even when reading fails, so a connection is never left open.
            connection.disconnect();
        }
    }

    @Nullable
    protected abstract T readString(int statusCode, @NonNull InputStream in) throws IOException;
}
