/*
 * Declares a hook that the client calls with the rest of its request chain; the hook returns the
 * response for that request.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;

import java.io.IOException;

public interface Interceptor {

    interface InterceptorChain {

    }

    @NonNull
    <T> HttpResponse<T> intercept(@NonNull InterceptorChain chain) throws IOException;
}
