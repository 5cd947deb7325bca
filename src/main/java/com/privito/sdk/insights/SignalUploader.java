/*
 * Uploads stored signal files, one per encryption key, and records each outcome on the key set.
 * run needs a stored visitor id and a config that isReadyToSend. It builds a base PUT request to
 * the config's endpoint with the visitor headers, sends each expired key's file through
 * sendSignals, and saves the config with the resulting key set. The network calls block on the
 * calling thread.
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
import com.privito.sdk.network.http.ResponseHandler;
import com.privito.sdk.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

class SignalUploader implements Runnable {

    @NonNull
    private final Context context;

    @NonNull
    private final HttpClient httpClient;

    @NonNull
    private final SignalFileStore signalsStorage;

    SignalUploader(@NonNull Context context, @NonNull HttpClient httpClient, @NonNull SignalFileStore signalsStorage) {
        // The application context is kept so the uploader never holds a shorter-lived context.
        this.context = context.getApplicationContext();
        this.httpClient = httpClient;
        this.signalsStorage = signalsStorage;
    }

    @Override
    public void run() {
        VisitorId visitorId = VisitorIdStorage.load(context);
        if (null != visitorId) {
            InsightsConfig configuration = InsightsConfigStorage.load(context);
            if (configuration.isReadyToSend()) {
                InsightsConfigStorage.save(
                        context,
                        uploadVisitorId(visitorId, configuration)
                );
            }
        }
    }

    @NonNull
    @VisibleForTesting
    InsightsConfig uploadVisitorId(@NonNull VisitorId visitorId, @NonNull InsightsConfig configuration) {
        HttpRequest request = new HttpRequest.Builder()
                .setMethod(HttpMethod.PUT)
                .setUrl(configuration.endpointUrl)
                .addHeader("Privito-Visitor-Id", visitorId.value)
                .addHeader("Privito-Visitor-Id-Type", visitorId.type.name())
                .addHeader("Privito-App-Bundle", visitorId.packageName)
                .addHeader("Privito-Sdk-Version", Privito.sdkVersion())
                .build();
        // Only the key set changes; every other field is carried over by toBuilder.
        return configuration.toBuilder()
                .setKeyList(sendSignals(request, configuration.encryptionKeys))
                .build();
    }

    @NonNull
    @WorkerThread
    private Set<EncryptionKey> sendSignals(@NonNull HttpRequest request, @NonNull Set<EncryptionKey> encryptionKeys) {
        Set<EncryptionKey> newEncryptionKeys = new HashSet<>();
        for (EncryptionKey encryptionKey : encryptionKeys) {
            // Keys that have not expired are kept as they are and their files are left alone; only
            // expired keys have their files sent.
            if (!encryptionKey.isExpired()) {
                newEncryptionKeys.add(encryptionKey);
            } else {
                SignalFile signalSample = signalsStorage.openSignalFile(encryptionKey);
                // An expired key with no readable file, or whose directory could not be created,
                // is left out of the returned set, so it drops from the saved config.
                if (null != signalSample && signalSample.isReadable()) {
                    try {
                        // Each upload copies the base request, adds the key header and uses the
                        // file as body, leaving the base request unchanged for the next key.
                        HttpResponse<String> httpResponse = httpClient.execute(
                                request.toBuilder()
                                        .addHeader("Privito-Signals-Encryption-Key", signalSample.getKey())
                                        .setBody(signalSample.createHttpBody())
                                        .build(),
                                new StringResponseHandler()
                        );
                        // The file is dropped once accepted, or when the server rejects it with 422.
                        int statusCode = httpResponse.getStatusCode();
                        if (statusCode < 400 || statusCode == 422) {
                            // continue skips the failure path, so the key is also left out of the
                            // returned set.
                            signalsStorage.deleteSignalFile(encryptionKey);
                            continue;
                        }
                    } catch (IOException ignore) {
                    }
                    // Any other status, or an IOException, counts as a failure. For example, a key
                    // with 2 failures gets 3, and its next attempt is set to the current time
                    // plus the backoff for 3 within the key's TTL.
                    int numFailures = encryptionKey.numFailures + 1;
                    EncryptionKey newEncryptionKey = encryptionKey.toBuilder()
                            .setNumFailures(numFailures)
                            .setExpiredMillis(System.currentTimeMillis() +
                                    new RetryBackoff(numFailures, encryptionKey.ttlMillis).getDelayMillis())
                            .build();
                    // If build returns null, the key drops from the set.
                    if (null != newEncryptionKey) {
                        newEncryptionKeys.add(newEncryptionKey);
                    }
                }
            }
        }
        return newEncryptionKeys;
    }

    @VisibleForTesting
    static class StringResponseHandler extends ResponseHandler<String> {
        @Nullable
        @Override
        protected String readString(int statusCode, @NonNull InputStream in) throws IOException {
            // The body is read as UTF-8 whatever the status; sendSignals uses only the status
            // code.
            return new String(IoUtils.readBytes(in), Charset.forName("UTF-8"));
        }
    }
}
