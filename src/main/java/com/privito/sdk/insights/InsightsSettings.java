/*
 * Immutable settings built through the Builder; an unset or null config url becomes the default,
 * so configUrl is never null.
 */
package com.privito.sdk.insights;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The settings that Insights.setConfig takes: the address of the config server.
 */
public final class InsightsSettings {

    static final String DEFAULT_CONFIG_URL = "https://insights.privito.example/config";

    @NonNull
    final String configUrl;

    private InsightsSettings(@NonNull String configUrl) {
        this.configUrl = configUrl;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Equality and the hash depend only on configUrl, so two settings with the same url are
        // equal.
        return other instanceof InsightsSettings && configUrl.equals(((InsightsSettings) other).configUrl);
    }

    @Override
    public int hashCode() {
        return configUrl.hashCode();
    }

    public static final class Builder {
        @Nullable
        private String configUrl;

        @NonNull
        public Builder setConfigUrl(@Nullable String configUrl) {
            this.configUrl = configUrl;
            return this;
        }

        @NonNull
        public InsightsSettings build() {
            // Only null falls back to the default; an empty string is kept as given.
            return new InsightsSettings(configUrl == null ? DEFAULT_CONFIG_URL : configUrl);
        }
    }
}
