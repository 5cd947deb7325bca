/*
 * Refreshes the stored insights configuration from a server. run needs a stored visitor id and an
 * expired stored config. It POSTs the current config, or an empty JSON object, with the visitor
 * id, id type, app bundle and SDK version headers. It then merges the reply into the stored
 * config, or records a failure, and saves the result. The network call blocks, so run belongs on a
 * worker thread.
 */
package com.privito.sdk.insights;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.privito.sdk.Privito;
import com.privito.sdk.network.http.HttpClient;
import com.privito.sdk.network.http.HttpMethod;
import com.privito.sdk.network.http.HttpRequest;
import com.privito.sdk.network.http.HttpResponse;
import com.privito.sdk.network.http.RequestBody;
import com.privito.sdk.network.http.ResponseHandler;
import com.privito.sdk.network.http.StringBody;
import com.privito.sdk.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigUpdater implements Runnable {

    /**
     * A null new configuration stands for any failed request: the failure count grows by one and
     * the expiry is set to now plus a RetryBackoff delay for the new count within the config's
     * TTL. For example, a config with 0 failures becomes 1, expiring at now plus RetryBackoff(1,
     * ttl).
     */
    @NonNull
    static InsightsConfig mergeConfiguration(@NonNull InsightsConfig configuration, @Nullable InsightsConfig newConfiguration) {
        InsightsConfig result;
        if (null != newConfiguration) {
            result = configuration.mergeWith(newConfiguration);
        } else {
            int numFailures = configuration.numFailures + 1;
            result = configuration.toBuilder()
                    .setNumFailures(numFailures)
                    .setExpired(System.currentTimeMillis() +
                            new RetryBackoff(numFailures, configuration.ttlMillis).getDelayMillis())
                    .build();
        }
        return result;
    }

    @NonNull
    private final Context context;

    @NonNull
    private final String url;

    @NonNull
    private final HttpClient httpClient;

    ConfigUpdater(@NonNull Context context, @NonNull String url, @NonNull HttpClient httpClient) {
        this.context = context;
        this.url = url;
        this.httpClient = httpClient;
    }

    @Override
    @WorkerThread
    public void run() {
        VisitorId visitorId = VisitorIdStorage.load(context);
        if (null != visitorId) {
            InsightsConfig configuration = InsightsConfigStorage.load(context);
            // A config that has not expired is left as stored and no request is made.
            if (configuration.isExpired()) {
                InsightsConfigStorage.save(
                        context,
                        mergeConfiguration(configuration, requestConfiguration(visitorId, configuration))
                );
            }
        }
    }

    @Nullable
    @WorkerThread
    InsightsConfig requestConfiguration(@NonNull VisitorId visitorId, @Nullable InsightsConfig configuration) {
        try {
            RequestBody httpBody;
            // With no configuration to send, the body is the JSON text "{}".
            if (null == configuration) {
                httpBody = new StringBody(new JSONObject().toString(), "application/json");
            } else {
                httpBody = configuration.toNetworkRequest();
            }
            HttpRequest request = new HttpRequest.Builder()
                    .setMethod(HttpMethod.POST)
                    .setUrl(url)
                    .addHeader("Privito-Visitor-Id", visitorId.value)
                    .addHeader("Privito-Visitor-Id-Type", visitorId.type.name())
                    .addHeader("Privito-App-Bundle", visitorId.packageName)
                    .addHeader("Privito-Sdk-Version", Privito.sdkVersion())
                    .setBody(httpBody)
                    .build();

            HttpResponse<InsightsConfig> httpResponse = httpClient.execute(request, new ConfigResponseHandler());
            // Codes below 400 return the handler's content, which is null for non-2xx codes such
            // as 3xx because only 2xx bodies are parsed. Codes of 400 and above, and any
            // IOException, fall through to null, which mergeConfiguration counts as a failure.
            if (httpResponse.getStatusCode() < 400) {
                return httpResponse.getContent();
            }
        } catch (IOException ignore) {
        }
        return null;
    }

    @VisibleForTesting
    static class ConfigResponseHandler extends ResponseHandler<InsightsConfig> {

        @Nullable
        @Override
        protected InsightsConfig readString(int statusCode, @NonNull InputStream inputStream) throws IOException {
            InsightsConfig configuration = null;
            // The 2xx body is read as UTF-8 JSON; malformed JSON is rethrown as IOException so
            // requestConfiguration's catch maps it to null.
            if (statusCode >= 200 && statusCode < 300) {
                String data = new String(IoUtils.readBytes(inputStream), Charset.forName("UTF-8"));
                try {
                    configuration = new InsightsConfig.InsightsConfigBuilder(new JSONObject(data)).build();
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
            return configuration;
        }
    }
}
