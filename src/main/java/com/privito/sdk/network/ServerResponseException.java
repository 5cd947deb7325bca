/*
 * An IOException thrown by BaseAdRequest.execute when the answer is not a 2xx status or has no
 * body.
 */
package com.privito.sdk.network;

import java.io.IOException;

/**
 * The ad server answered with a status other than 2xx.
 */
public class ServerResponseException extends IOException {

    /**
     * Can be 2xx as well, when a success answer came with no body.
     */
    public final int statusCode;

    public ServerResponseException(int statusCode, String url) {
        super("Ad server answered " + statusCode + " for " + url);
        this.statusCode = statusCode;
    }
}
