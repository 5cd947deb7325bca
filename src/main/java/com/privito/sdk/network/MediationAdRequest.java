/*
 * Builds an ad request for a mediated network. The constructor keeps the handshake key, network id
 * and mediation token, and passes the ad unit id and banner type to the base class. buildUrl feeds
 * these values, with the ad unit id, into a URL builder. parse turns the response body into a JSON
 * ad response. The preparation and start hooks do nothing.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.response.AdResponse;
import com.privito.sdk.network.response.JsonAdResponse;
import com.privito.sdk.network.response.ParseException;

import java.io.IOException;

public class MediationAdRequest extends BaseAdRequest {

    @NonNull
    private final String handshakeKey;
    @NonNull
    private final String adNetworkId;
    @NonNull
    private final String mediationToken;

    public MediationAdRequest(@NonNull final String adUnitId,
                              @NonNull final BannerType requestType,
                              @NonNull final String handshakeKey,
                              @NonNull final String mediationToken,
                              @NonNull final String adNetworkId) {
        super(adUnitId, requestType);
        this.handshakeKey = handshakeKey;
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
    }

    @Override
    protected void onPrepare(@NonNull final Context context) throws IOException {
        // do nothing
    }

    @Override
    @NonNull
    protected String buildUrl(@NonNull final Context context) throws IOException {
        return new Builder()
                .setAdUnitId(adUnitId)
                .setHandshakeKey(handshakeKey)
                .setAdNetworkId(adNetworkId)
                .setMediationToken(mediationToken)
                .build(context);
    }

    @Override
    @NonNull
    protected AdResponse parse(@NonNull final String content) throws ParseException {
        return parseResponse(content);
    }

    /**
     * Only the ad unit id goes into the key; the handshake key, network id and token do not, so
     * they play no part in the cache key.
     */
    @Override
    @Nullable
    protected String getCacheKey(@NonNull final Context context) {
        return AdUnitCache.getKey(adUnitId);
    }

    @Override
    protected void onStart() {
    }

    /**
     * parse only delegates here, so a subclass can change how the body is read by overriding this
     * method alone.
     */
    @NonNull
    protected JsonAdResponse parseResponse(@NonNull final String content) throws ParseException {
        return (JsonAdResponse) new JsonAdResponse.Builder(content).build();
    }
}
