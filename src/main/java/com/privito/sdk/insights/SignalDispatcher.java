/*
 * Owns one single-thread executor on which both jobs queue, so a periodic run and signal writes
 * never overlap and run in the order submitted. A periodic run makes the visitor id, refreshes the
 * config, uploads stored signals, schedules the next alarm and then calls back on the main thread.
 * A signal is written, encrypted, only if the stored config allows sending and lists an active
 * metric with its key.
 */
package com.privito.sdk.insights;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.network.http.HttpClient;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the insights work on one background thread, in order: the periodic run (visitor id, config,
 * upload, next alarm) and the signals to store.
 */
class SignalDispatcher {

    @NonNull
    private final Context context;
    @NonNull
    private final InsightsSettings config;
    @NonNull
    private final HttpClient httpClient = new HttpClient();
    @NonNull
    private final SignalFileStore signalFileStore;
    @NonNull
    private final EncoderFactory encoderFactory = new EncoderFactory();
    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SignalDispatcher(@NonNull Context context, @NonNull InsightsSettings config) {
        this.context = context;
        this.config = config;
        this.signalFileStore = new SignalFileStore(context, null);
    }

    void loadPeriodically(@Nullable final Insights.Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The steps run strictly in this order, so the delay below is read from storage
                // after the config update step.
                new VisitorIdGenerator(context).run();
                new ConfigUpdater(context, config.configUrl, httpClient).run();
                new SignalUploader(context, httpClient, signalFileStore).run();
                AlarmScheduler scheduler = AlarmScheduler.create(context);
                // Without a scheduler, no alarm is set for a next run.
                if (scheduler != null) {
                    long delay = InsightsConfigStorage.load(context).getNextDelayMillis();
                    scheduler.schedule(System.currentTimeMillis() + delay);
                }
                if (callback != null) {
                    // Posted to the main handler, so the app's callback never runs on the executor
                    // thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete();
                        }
                    });
                }
            }
        });
    }

    void loadSignal(@NonNull final Signal signal) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Loaded for each signal, so a newer config applies to the next signal queued.
                InsightsConfig configuration = InsightsConfigStorage.load(context);
                if (configuration.isSendable() && configuration.encryptionKey != null
                        && hasActiveMetric(configuration, signal.key)) {
                    SignalFile file = signalFileStore.openSignalFile(configuration.encryptionKey);
                    if (file != null) {
                        file.append(Collections.singletonList(signal), encoderFactory);
                        // The file is closed after each single-signal append.
                        file.close();
                    }
                }
            }
        });
    }

    private static boolean hasActiveMetric(@NonNull InsightsConfig configuration, @NonNull String key) {
        // A matching metric that is inactive does not count, and a key with no metric drops the
        // signal.
        for (Metric metric : configuration.metrics) {
            if (metric.key.equals(key) && metric.isActive()) {
                return true;
            }
        }
        return false;
    }

    static class Builder {
        @Nullable
        private InsightsSettings config;

        @NonNull
        Builder setConfig(@NonNull InsightsSettings config) {
            this.config = config;
            return this;
        }

        @NonNull
        SignalDispatcher build(@NonNull Context context) {
            // The application context is kept, so the dispatcher holds no activity; without
            // settings, the defaults apply.
            return new SignalDispatcher(context.getApplicationContext(),
                    config == null ? new InsightsSettings.Builder().build() : config);
        }
    }
}
