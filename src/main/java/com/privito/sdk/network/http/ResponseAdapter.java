/*
 * Turns a connection into a typed response once any request body is written; HttpClient hands the
 * connection here instead of reading metadata itself.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface ResponseAdapter<T> {

    @NonNull
    HttpResponse<T> adapt(@NonNull HttpURLConnection connection) throws IOException;

}
