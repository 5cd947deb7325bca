/*
 * Describes an immutable HTTP request with a URL, a method, headers and an optional body, made
 * through a builder. build requires a non-empty URL and fills in GET as the method and an empty
 * header map when those were not set. The request keeps an unmodifiable copy of the headers, so
 * later changes to the builder do not reach it. toBuilder copies the fields back into a new
 * builder so a changed request can be made; the body object itself is shared between the two.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {

    @NonNull
    private final String url;
    @NonNull
    private final HttpMethod method;
    @NonNull
    private final Map<String, String> headers;
    @Nullable
    private final RequestBody body;

    private HttpRequest(@NonNull String url, @NonNull HttpMethod method,
                        @NonNull Map<String, String> headers, @Nullable RequestBody body) {

        this.url = url;
        this.method = method;
        // Copying before wrapping means later changes to the caller's map do not change this
        // request.
        this.headers = Collections.unmodifiableMap(new HashMap<>(headers));
        this.body = body;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public HttpMethod getMethod() {
        return method;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    public RequestBody getBody() {
        return body;
    }

    @NonNull
    public Builder toBuilder() {
        return new Builder(this);
    }


    public static final class Builder {

        @Nullable
        private String url;
        @Nullable
        private HttpMethod method;
        @Nullable
        private Map<String, String> headers;
        @Nullable
        private RequestBody body;

        public Builder() {

        }

        /**
         * Headers go into a fresh HashMap because the request's own map is unmodifiable and
         * addHeader must be able to change it.
         */
        public Builder(@NonNull HttpRequest request) {
            url = request.url;
            method = request.method;
            headers = new HashMap<>(request.headers);
            body = request.body;
        }

        @NonNull
        public Builder setUrl(@Nullable String url) {
            this.url = url;
            return this;
        }

        @NonNull
        public Builder setMethod(@Nullable HttpMethod method) {
            this.method = method;
            return this;
        }

        @NonNull
        public Builder setBody(@Nullable RequestBody body) {
            this.body = body;
            return this;
        }

        /**
         * Calling again with the same key replaces the earlier value.
         */
        @NonNull
        public Builder addHeader(@NonNull final String key, @NonNull final String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, value);
            return this;
        }

        @NonNull
        public HttpRequest build() {
            // isEmpty rejects both a null URL and an empty one.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url");
            }
            // The default is written into the builder's own field, so the same builder keeps GET
            // for later builds.
            if (method == null) {
                method = HttpMethod.GET;
            }
            if (headers == null) {
                headers = Collections.emptyMap();
            }
            return new HttpRequest(url, method, headers, body);
        }
    }
}
