/*
 * Runs HTTP requests over HttpURLConnection. execute hands the request to a chain of interceptors,
 * where each step holds the index of the next interceptor. When there are no interceptors, or the
 * index passes the end of the list, the request is sent: a connection is opened, any body is
 * written, and then either the status and headers are read into a response or the connection is
 * handed to a response adapter. The constructors set one timeout for both connecting and reading,
 * and when TLS is on they build a socket factory for HTTPS connections.
 */
package com.privito.sdk.network.http;

import android.net.SSLSessionCache;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.utils.IoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    private final int timeout;
    @Nullable
    private List<Interceptor> interceptors;
    @Nullable
    private final TlsSocketFactory sslSocketFactory;

    private boolean executed;


    public HttpClient() {
        this(true);
    }

    /**
     * Uses a 15 second timeout (15 * 1000 ms) and no SSL session cache.
     */
    public HttpClient(boolean useTls) {
        this(15 * 1000, null, useTls);
    }

    public HttpClient(int timeout) {
        this(timeout, null, true);
    }

    /**
     * With useTls false no factory is kept, and HTTPS connections fall back to the platform's
     * default socket factory.
     */
    public HttpClient(int timeout, @Nullable SSLSessionCache sessionCache, boolean useTls) {
        this.timeout = timeout;
        if (useTls) {
            sslSocketFactory = TlsSocketFactory.create(timeout, sessionCache);
        } else {
            sslSocketFactory = null;
        }
    }

    /**
     * The response carries status and metadata but no content; the finally block disconnects even
     * when reading the status throws.
     */
    @NonNull
    @VisibleForTesting
    static <T> HttpResponse<T> readResponse(@NonNull HttpURLConnection connection) throws IOException {
        try {
            return HttpClient.<T>readMetadata(connection).build();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The status and metadata of a response, in a builder that a response adapter can add the
     * content to.
     */
    @NonNull
    static <T> HttpResponse.Builder<T> readMetadata(@NonNull HttpURLConnection connection) throws IOException {
        // Reading the status code makes the connection send the request and wait for the reply, so
        // network failures and timeouts surface here as IOException.
        final int statusCode = connection.getResponseCode();

        // read headers and remove nullable keys
        Map<String, String> headers = new HashMap<>();
        // HttpURLConnection lists the status line under a null key, which is skipped; only the
        // first value of each header is kept, so a repeated header such as Set-Cookie keeps just
        // its first value.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && header.getValue().size() > 0) {
                headers.put(header.getKey(),
                        header.getValue() == null ? "" : header.getValue().get(0));
            }
        }

        // getContentLength gives -1 when the server sent no length, and the builder stores the
        // value as a long.
        return new HttpResponse.Builder<T>()
                .setStatusCode(statusCode)
                .setContentLength(connection.getContentLength())
                .setReasonPhrase(connection.getResponseMessage())
                .setHeaders(headers)
                .setContentType(connection.getContentType());
    }

    public void execute(@NonNull HttpRequest request) throws IOException {
        execute(request, null);
    }

    @NonNull
    public <T> HttpResponse<T> execute(@NonNull HttpRequest request, @Nullable ResponseAdapter<T> adapter) throws IOException {
        if (!executed) {
            executed = true;
        }
        // The chain starts at index 0 with the caller's request, so the first interceptor sees it
        // before any network work.
        return new RealChain(0, request).proceed(request, adapter);
    }

    /**
     * Reached only from the last chain step; without an adapter the result has status and headers
     * but no content.
     */
    @NonNull
    private <T> HttpResponse<T> doExecute(@NonNull HttpRequest request, @Nullable ResponseAdapter<T> adapter) throws IOException {
        HttpURLConnection connection = openConnection(request);
        final RequestBody body = request.getBody();
        if (body != null) {
            // getOutputStream connects, so the length and type headers and doOutput must already
            // have been set in openConnection.
            final OutputStream outputStream = connection.getOutputStream();
            try {
                body.writeTo(outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                // A failed write releases the stream and the connection before the error goes on.
                IoUtils.closeQuietly(outputStream);
                connection.disconnect();
                throw e;
            }
        }
        if (adapter == null) {
            return readResponse(connection);
        } else {
            // On this path doExecute does not disconnect; the adapter receives the live connection
            // and handles reading and closing it.
            return adapter.adapt(connection);
        }
    }

    @NonNull
    @VisibleForTesting
    HttpURLConnection openConnection(@NonNull HttpRequest request) throws IOException {
        final URL url = new URL(request.getUrl());
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(request.getMethod().toString());
        // Below API 21 (Lollipop), keep-alive is turned off by asking the server to close the
        // connection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // disable keep alive
            connection.setRequestProperty("Connection", "Close");
        }
        // set timeouts and other flags
        connection.setConnectTimeout(timeout);
        // The same value, in milliseconds, limits both connecting and each read.
        connection.setReadTimeout(timeout);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        // The cast holds because an https URL opens an HttpsURLConnection.
        if ("https".equals(url.getProtocol()) && sslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }

        // Redirects are not followed, so a 3xx status reaches the caller as is.
        connection.setInstanceFollowRedirects(false);

        // add headers
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            // Request headers are set after the defaults, so a Connection header from the request
            // replaces the Close value set above.
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        final RequestBody body = request.getBody();
        if (body != null) {
            // Body headers are set last and override request headers of the same name.
            connection.setRequestProperty("Content-Length", String.valueOf(body.contentLength()));
            connection.setRequestProperty("Content-Type", body.contentType());
            connection.setDoOutput(true);
        }
        return connection;
    }

    /**
     * One step of the chain. proceed either gives the current interceptor a new step for the next
     * index or, past the end, sends the request. The request passed to proceed, not the stored
     * one, is what moves on.
     */
    private class RealChain implements Interceptor.InterceptorChain {

        private final int index;
        private final HttpRequest request;

        RealChain(int index, HttpRequest request) {
            this.index = index;
            this.request = request;
        }

        @NonNull
        public <T> HttpResponse<T> proceed(@NonNull HttpRequest request, @Nullable ResponseAdapter<T> adapter) throws IOException {
            if (interceptors == null || index >= interceptors.size()) {
                return HttpClient.this.doExecute(request, adapter);
            }

            final RealChain chain = new RealChain(index + 1, request);
            return interceptors.get(index).intercept(chain);
        }
    }
}
