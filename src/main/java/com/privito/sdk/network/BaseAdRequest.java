/*
 * Base for requests to the ad server. Subclasses supply the prepare step, the url, the parser and
 * the cache key. execute runs onStart, onPrepare, buildUrl, an HTTP GET, a status check and parse
 * in that order, on the calling thread. load wraps execute for a Loader and keeps the result for
 * getResponse. The nested Builder turns an ad unit id, an optional network id and tokens into the
 * url under serverUrl.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.http.HttpClient;
import com.privito.sdk.network.http.HttpRequest;
import com.privito.sdk.network.http.HttpResponse;
import com.privito.sdk.network.http.ResponseHandler;
import com.privito.sdk.network.response.AdResponse;
import com.privito.sdk.network.response.ParseException;
import com.privito.sdk.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request to the ad server: it prepares, builds its url, GETs it and parses the answer. Run it
 * with execute, or on a Loader once a context is set.
 */
public abstract class BaseAdRequest implements Loader.Loadable {

    /**
     * The ad server's address.
     */
    @NonNull
    public static volatile String serverUrl = "https://ads.privito.example";

    @NonNull
    protected final String adUnitId;
    @NonNull
    protected final BannerType requestType;
    @Nullable
    private Context context;
    /**
     * Written on the loader's thread and read from the callback on the main thread, hence
     * volatile.
     */
    @Nullable
    private volatile AdResponse response;
    /**
     * Only recorded here; execute itself never checks it, so cancellation acts through Loader,
     * which skips load and reports onLoadCanceled.
     */
    private volatile boolean canceled;

    protected BaseAdRequest(@NonNull String adUnitId, @NonNull BannerType requestType) {
        this.adUnitId = adUnitId;
        this.requestType = requestType;
    }

    /**
     * Runs before buildUrl, so anything the url needs can be fetched here; an IOException stops
     * the request before any network call.
     */
    protected abstract void onPrepare(@NonNull Context context) throws IOException;

    @NonNull
    protected abstract String buildUrl(@NonNull Context context) throws IOException;

    @NonNull
    protected abstract AdResponse parse(@NonNull String content) throws ParseException;

    /**
     * The name under which this request's answer may be cached, or null.
     */
    @Nullable
    protected abstract String getCacheKey(@NonNull Context context);

    /**
     * Called first in execute, before preparation and before any IO.
     */
    protected abstract void onStart();

    @NonNull
    public BaseAdRequest setContext(@NonNull Context context) {
        this.context = context;
        return this;
    }

    /**
     * The answer, once load has run.
     */
    @Nullable
    public AdResponse getResponse() {
        return response;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public void load() throws IOException {
        // setContext must come before a Loader runs this; without it the load fails as an
        // IOException, which Loader reports through onLoadError.
        if (context == null) {
            throw new IOException("No context set for the ad request");
        }
        response = execute(context);
    }

    /**
     * Runs the request on the calling thread; a status other than 2xx is a
     * ServerResponseException.
     */
    @NonNull
    public AdResponse execute(@NonNull Context context) throws IOException {
        onStart();
        onPrepare(context);
        final String url = buildUrl(context);
        HttpResponse<String> httpResponse = new HttpClient().execute(
                new HttpRequest.Builder().setUrl(url).build(),
                new ResponseHandler<String>() {
                    @Override
                    protected String readString(int statusCode, @NonNull InputStream in) throws IOException {
                        // The whole body is read as UTF-8 text for every status, error bodies
                        // included.
                        return new String(IoUtils.readBytes(in), "UTF-8");
                    }
                });
        int status = httpResponse.getStatusCode();
        // A 404 or a 204 with no body both become ServerResponseException; a 200 with a body goes
        // on to parse.
        if (status < 200 || status >= 300 || httpResponse.getContent() == null) {
            throw new ServerResponseException(status, url);
        }
        // A ParseException from the subclass leaves execute as-is, without a status check or
        // wrapping.
        return parse(httpResponse.getContent());
    }

    /**
     * The url of an ad unit on the ad server: /v1/ad/{adUnitId}, or
     * /v1/mediation/{adNetworkId}/{adUnitId} for a mediated network, with the handshake key and
     * mediation token as parameters.
     */
    protected static class Builder {
        /**
         * All optional except adUnitId; empty values are treated like null.
         */
        @Nullable
        private String adUnitId;
        @Nullable
        private String handshakeKey;
        @Nullable
        private String adNetworkId;
        @Nullable
        private String mediationToken;

        @NonNull
        public Builder setAdUnitId(@Nullable String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        public Builder setHandshakeKey(@Nullable String handshakeKey) {
            this.handshakeKey = handshakeKey;
            return this;
        }

        @NonNull
        public Builder setAdNetworkId(@Nullable String adNetworkId) {
            this.adNetworkId = adNetworkId;
            return this;
        }

        @NonNull
        public Builder setMediationToken(@Nullable String mediationToken) {
            this.mediationToken = mediationToken;
            return this;
        }

        @NonNull
        public String build(@NonNull Context context) throws IOException {
            // Fails before touching serverUrl when the id is null or empty.
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IOException("No ad unit id");
            }
            Uri.Builder uri = Uri.parse(serverUrl).buildUpon().appendPath("v1");
            // With ad unit "42" and no network the path is v1/ad/42; with network "n1" it is
            // v1/mediation/n1/42.
            if (TextUtils.isEmpty(adNetworkId)) {
                uri.appendPath("ad");
            } else {
                uri.appendPath("mediation").appendPath(adNetworkId);
            }
            // bundle, the app's package name, is always sent; the two tokens below are added only
            // when non-empty.
            uri.appendPath(adUnitId).appendQueryParameter("bundle", context.getPackageName());
            if (!TextUtils.isEmpty(handshakeKey)) {
                uri.appendQueryParameter("handshakeKey", handshakeKey);
            }
            if (!TextUtils.isEmpty(mediationToken)) {
                uri.appendQueryParameter("mediationToken", mediationToken);
            }
            return uri.build().toString();
        }
    }
}
