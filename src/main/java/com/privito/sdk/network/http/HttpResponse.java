/*
 * Holds an HTTP response: status code, reason phrase, content length, headers, content type and
 * optional typed content. It can only be made through its builder, which HttpClient fills from a
 * connection's metadata and which a response adapter can complete with content. build replaces
 * missing values with defaults: status 0, content length -1 and no headers. The response keeps an
 * unmodifiable copy of the headers.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HttpResponse<T> {

    @Nullable
    private final T content;
    private final int statusCode;
    @Nullable
    private final String reasonPhrase;
    private final long contentLength;
    @NonNull
    private final Map<String, String> headers;
    @Nullable
    private final String contentType;


    private HttpResponse(@Nullable T content, int statusCode, long contentLength,
                         @Nullable String reasonPhrase, @NonNull Map<String, String> headers,
                         @Nullable String contentType) {

        this.statusCode = statusCode;
        this.content = content;
        this.contentLength = contentLength;
        this.reasonPhrase = reasonPhrase;
        this.headers = Collections.unmodifiableMap(new HashMap<>(headers));
        this.contentType = contentType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public T getContent() {
        return content;
    }


    public static final class Builder<T> {

        @Nullable
        private T content;
        /**
         * Boxed fields let build tell an unset value from a real one, such as a status code that
         * was never set.
         */
        @Nullable
        private Integer statusCode;
        @Nullable
        private String reasonPhrase;
        @Nullable
        private Long contentLength;
        @Nullable
        private Map<String, String> headers;
        @Nullable
        private String contentType;


        @NonNull
        public Builder<T> setContent(@Nullable T content) {
            this.content = content;
            return this;
        }

        @NonNull
        public Builder<T> setStatusCode(@Nullable Integer statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Takes an int, as HttpURLConnection reports it, and stores a long; null stays null so
         * that build can apply -1.
         */
        @NonNull
        public Builder<T> setContentLength(@Nullable Integer contentLength) {
            this.contentLength = contentLength == null ? null : Long.valueOf(contentLength.longValue());
            return this;
        }

        @NonNull
        public Builder<T> setReasonPhrase(@Nullable String reasonPhrase) {
            this.reasonPhrase = reasonPhrase;
            return this;
        }

        @NonNull
        public Builder<T> setHeaders(@Nullable Map<String, String> headers) {
            // The map is copied, so later changes to the caller's map do not reach the response.
            this.headers = headers == null ? null : new HashMap<>(headers);
            return this;
        }

        @NonNull
        public Builder<T> setContentType(@Nullable String contentType) {
            this.contentType = contentType;
            return this;
        }

        @NonNull
        public HttpResponse<T> build() {
            // A status of 0 marks a response whose status was never set, since real HTTP statuses
            // have three digits.
            if (statusCode == null) {
                statusCode = 0;
            }
            if (contentLength == null) {
                // -1 follows the HttpURLConnection convention for an unknown length.
                contentLength = -1L;
            }
            if (headers == null) {
                headers = Collections.emptyMap();
            }
            return new HttpResponse<T>(content, statusCode, contentLength, reasonPhrase, headers, contentType);
        }
    }
}
