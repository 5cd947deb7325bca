/*
 * Models the remote collection settings and persists them in SharedPreferences: endpoint, send
 * interval, an active encryption key plus a set of older keys, the metric list, a collection
 * state, a TTL, a wall-clock expiry and a failure count. InsightsConfigBuilder is filled from
 * server JSON, from preferences or from an existing config, and its build() applies defaults and
 * sets the key's TTL to the send interval. mergeWith combines the current config with a fetched
 * one, keeping earlier keys and existing metric state, while getNextDelayMillis picks the soonest
 * of config expiry, metric timers and key expiries. EncryptionKeySet and MetricMap wrap the two
 * collections with their own storage, merging and builders.
 */
package com.privito.sdk.insights;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.privito.sdk.network.http.RequestBody;
import com.privito.sdk.network.http.TextRequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable snapshot of the collection settings: endpoint, send interval, active encryption key
 * plus older keys, metrics and an expiry on the wall clock. Changes go through toBuilder() or
 * mergeWith(), which return a new instance.
 */
class InsightsConfig {
    /**
     * Null when no key could be built; build() then sets the expiry to the build time, so such a
     * config counts as expired at once.
     */
    @Nullable
    final EncryptionKey encryptionKey;
    /**
     * Previously active keys; mergeWith adds the current key here when the server sends a
     * different one.
     */
    @NonNull
    final Set<EncryptionKey> encryptionKeys;
    @Nullable
    final String endpointUrl;

    /**
     * Send interval in milliseconds; also applied as the encryption key's TTL.
     */
    @VisibleForTesting
    final long sendIntervalMillis;
    /**
     * Lifetime of this configuration; used to compute the expiry when none is set.
     */
    final long ttlMillis;
    @NonNull
    final CollectionState state;
    @NonNull
    final List<Metric> metrics;

    /**
     * Wall-clock time (System.currentTimeMillis), which goes on in deep sleep and across reboots
     * as the alarms do, at which this configuration expires.
     */
    private final long expiredMillis;
    /**
     * The number of recorded failures. The configuration is only usable while this is 0.
     */
    @VisibleForTesting
    final int numFailures;

    @VisibleForTesting
    InsightsConfig(@Nullable EncryptionKey encryptionKey, @NonNull Set<EncryptionKey> encryptionKeys,
                   @Nullable String endpointUrl, long sendIntervalMillis,
                   @NonNull List<Metric> metrics, @NonNull CollectionState state,
                   long ttlMillis, long expiredMillis, int numFailures) {
        this.encryptionKey = encryptionKey;
        this.endpointUrl = endpointUrl;
        this.sendIntervalMillis = sendIntervalMillis;
        this.ttlMillis = ttlMillis;
        this.state = state;
        // Read-only views over the given collections; Collections.unmodifiable* wraps without
        // copying, so the builders hand in collections they created themselves.
        this.metrics = Collections.unmodifiableList(metrics);
        this.encryptionKeys = Collections.unmodifiableSet(encryptionKeys);
        this.expiredMillis = expiredMillis;
        this.numFailures = numFailures;
    }

    /**
     * Mirrors the preferences constructor of InsightsConfigBuilder; with no key, the old key
     * entries are removed so a stale key is not loaded back.
     */
    void save(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
        // Save the encryption key data
        if (encryptionKey != null) {
            encryptionKey.save(editor, prefix + ".encryptionKey");
        } else {
            EncryptionKey.removeKeys(editor, prefix + ".encryptionKey");
        }
        // Save the configuration settings
        editor.putString(prefix + ".endpointUrl", endpointUrl);
        editor.putLong(prefix + ".sendInterval", sendIntervalMillis);
        editor.putLong(prefix + ".ttl", ttlMillis);
        // Stored by enum name and read back through CollectionState.parse, which ignores case.
        editor.putString(prefix + ".collectionState", state.name());
        // Save the actual metric data
        new MetricMap(metrics).save(editor, prefix + ".signals");
        // Save the encryption keys
        new EncryptionKeySet(encryptionKeys).save(editor, prefix + ".encryptionKeys");
        // The expiry is stored as is, so a reload keeps the original deadline instead of
        // restarting the TTL.
        editor.putLong(prefix + ".expired", expiredMillis);
        editor.putInt(prefix + ".numFailures", numFailures);
    }

    /**
     * Returns true if the configuration has not expired, has no failures and the state is ENABLED.
     */
    boolean isSendable() {
        return !isExpired() && numFailures == 0
                && state == CollectionState.ENABLED;
    }
    /**
     * A key is usable only while the config has no failures and the key is present and not past
     * its own expiry.
     */
    boolean hasUsableKey() {
        return numFailures == 0 && encryptionKey != null && !encryptionKey.isExpired();
    }

    /**
     * Unlike hasUsableKey, this looks at the older-key set and not the active key, so it can hold
     * while no active key is present.
     */
    boolean isReadyToSend() {
        return !TextUtils.isEmpty(endpointUrl)
                && numFailures == 0 && !encryptionKeys.isEmpty();
    }

    /**
     * The configuration counts as expired once the wall clock reaches the stored value, including
     * when the two are equal.
     */
    boolean isExpired() {
        return expiredMillis <= System.currentTimeMillis();
    }

    @VisibleForTesting
    long getTimeToExpiry() {
        return Math.max(0, expiredMillis - System.currentTimeMillis());
    }

    @VisibleForTesting
    long getNextDelayMillis() {
        // Starts at Long.MAX_VALUE so each source can only shorten it; with nothing pending the
        // result stays Long.MAX_VALUE. Example: config expiry 60,000 ms away, one active metric
        // timer with 5,000 ms left, active key with 30,000 ms left and an older key with 10,000 ms
        // left gives 5,000.
        long delay = Long.MAX_VALUE;
        // Take expiration into account
        delay = Math.min(delay, getTimeToExpiry());
        if (encryptionKey != null) {
            // Metric timers count only when collection is enabled and an active key is present.
            if (state == CollectionState.ENABLED) {
                delay = Math.min(delay, new MetricMap(metrics).getMinSendDelay());
            }
            delay = Math.min(delay, encryptionKey.getRemainingMillis());
        }
        // Take any encryption keys that are expiring into account
        delay = Math.min(delay, new EncryptionKeySet(encryptionKeys).getMinExpiryDelay());
        return delay;
    }

    @Nullable
    RequestBody toNetworkRequest() {
        // Stays null when building the JSON or encoding the text throws, so callers get a null
        // body instead of an exception.
        TextRequestBody textBody = null;
        try {
            textBody = new TextRequestBody(toJson().toString(), "application/json");
        } catch (UnsupportedEncodingException | JSONException ignored) {
        }
        return textBody;
    }

    /**
     * Builds the JSON object holding the signals.
     */
    @NonNull
    JSONObject toJson() throws JSONException {
        // Only the signals go into the body; endpoint, keys, state and expiry are not included.
        final JSONObject fileText = new JSONObject();
        putSignals(fileText);
        return fileText;
    }
    @NonNull
    private JSONObject putSignals(@NonNull JSONObject data) throws JSONException {
        data.put("signals", new MetricMap(metrics).toJson());
        return data;
    }

    @NonNull
    InsightsConfigBuilder toBuilder() {
        return new InsightsConfigBuilder(this);
    }
    /**
     * Returns a new configuration built from this one and updated with newConfiguration. The older
     * key set comes from this instance; the key set of newConfiguration is not read. The failure
     * count is cleared, since the fetch succeeded, and the expiry too, so build() restarts it at now
     * plus the new TTL.
     */
    @NonNull
    InsightsConfig mergeWith(@NonNull InsightsConfig newConfiguration) {
        // Starts from this config, so anything not overwritten below, such as the older-key set in
        // the same-key case, carries over.
        final InsightsConfigBuilder builder = new InsightsConfigBuilder(this);
        // Cases: both keys present with equal key strings keeps the current id; different strings
        // give the new key a fresh id and move the current key into the older-key set; only a new
        // key gives it a fresh id; no new key leaves the current key in place.
        if (this.encryptionKey != null && newConfiguration.encryptionKey != null) {
            if (TextUtils.equals(this.encryptionKey.key, newConfiguration.encryptionKey.key)) {
                // Same key: take the new settings but keep the existing ID
                builder.setEncryptionKey(newConfiguration.encryptionKey.toBuilder()
                        .setId(this.encryptionKey.id));
            } else {
                // Keep this encryption key active, but set the new one and get a new ID
                builder.setEncryptionKey(newConfiguration.encryptionKey.toBuilder()
                .setId(UUID.randomUUID().toString()) )
                .setEncryptionKeys(new EncryptionKeySet(this.encryptionKeys)
                        .withKey(this.encryptionKey).toBuilder());

            }
        } else if (this.encryptionKey == null && newConfiguration.encryptionKey != null) {
            builder.setEncryptionKey(newConfiguration.encryptionKey.toBuilder()
                    .setId(UUID.randomUUID().toString()));
        }
        // Endpoint, interval, state and TTL come straight from the new config, while metrics are
        // merged through MetricMap.withMetrics.
        return builder.setEndpointUrl(newConfiguration.endpointUrl)
                .setSendInterval(newConfiguration.sendIntervalMillis)
                .setMetricList(new MetricMap(this.metrics)
                        .withMetrics(newConfiguration.metrics).toBuilder())
                .setState(newConfiguration.state)
                .setTtl(newConfiguration.ttlMillis)
                .setExpired(null)
                .setNumFailures(0)
                .build();
    }

    static class EncryptionKeySet {
        @NonNull
        final Set<EncryptionKey> keys;

        @VisibleForTesting
        EncryptionKeySet(@NonNull Set<EncryptionKey> entries) {
            this.keys = Collections.unmodifiableSet(entries);
        }

        void save(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
            // The count goes under the bare prefix, the entry KeySetData reads to know how many
            // indexed keys to load.
            editor.putInt(prefix, keys.size());
            for (int i = 0; i < keys.size(); i++) {
                // Each key is written under the next index
                for (EncryptionKey encryptionKey : keys) {
                    encryptionKey.save(editor, prefix + "." +i);
                    i++;
                }
            }
        }

        /**
         * Soonest remaining time across the keys: 0 if any key has already expired, Long.MAX_VALUE
         * for an empty set.
         */
        long getMinExpiryDelay() {
            long delay = Long.MAX_VALUE;
            for (EncryptionKey encryptionKey : keys) {
                delay = Math.min(delay, encryptionKey.getRemainingMillis());
            }
            return delay;
        }

        @NonNull
        EncryptionKeySet withKey(@NonNull EncryptionKey key) {
            // Find out if the key currently exists
            Set<EncryptionKey> newKeys = new HashSet<>(keys.size());
            boolean isFound = false;
            for (EncryptionKey existingKey : keys) {
                // Matched by id; the HashSet on its own would compare EncryptionKey objects by
                // identity, since the class does not override equals.
                if (existingKey.id.equals(key.id)) {
                    isFound = true;
                }
                newKeys.add(existingKey);
            }
            // Add the new key if it doesn't exist
            if (!isFound) {
                newKeys.add(key);
            }
            // Passed through builders again; copied builders keep their id and expiry, so the keys
            // come back unchanged.
            return new KeySetData(newKeys).build();
        }

        @NonNull
        KeySetData toBuilder() {
            return new KeySetData(keys);
        }

        static class KeySetData {
            @Nullable
            private Set<EncryptionKey.EncryptionKeyBuilder> keys;

            KeySetData() { }

            /**
             * Reads the count entry, then one key per index prefix.0 to prefix.(count-1); a
             * missing count gives an empty set.
             */
            KeySetData(@NonNull SharedPreferences prefs, @NonNull String prefix) {
                int total = prefs.getInt(prefix, 0);
                keys = new HashSet<>(total);
                for (int i = 0; i < total; i++) {
                    keys.add(new EncryptionKey.EncryptionKeyBuilder(prefs, prefix + "." + i));
                }
            }

            KeySetData(@NonNull Set<EncryptionKey> list) {
                this.keys = new HashSet<>(list.size());
                for (EncryptionKey key : list) {
                    keys.add(key.toBuilder());
                }
            }

            /**
             * A null builder set yields an empty set, and builders whose build() returns null,
             * such as those with an empty key string, are left out.
             */
            @NonNull
            EncryptionKeySet build() {
                Set<EncryptionKey> list;
                if (keys == null) {
                    list = Collections.emptySet();
                } else {
                    list = new HashSet<>(keys.size());
                    for (EncryptionKey.EncryptionKeyBuilder builder : keys) {
                        EncryptionKey key = builder.build();
                        if (key != null) {
                            list.add(key);
                        }
                    }
                }
                return new EncryptionKeySet(list);
            }
        }
    }

    /**
     * Indexes metrics by key; a later metric with the same key replaces an earlier one, so
     * duplicates collapse to the last in the input.
     */
    private static class MetricMap {
        @NonNull
        final Map<String, Metric> metrics;

        MetricMap(@NonNull Collection<Metric> metrics) {
            Map<String, Metric> metricMap = new HashMap<>();
            for (Metric metric : metrics) {
                metricMap.put(metric.key, metric);
            }
            this.metrics = Collections.unmodifiableMap(metricMap);
        }
        /**
         * Counts only active metrics whose timer is set and not yet expired; Long.MAX_VALUE means
         * no timer is pending.
         */
        long getMinSendDelay() {
            long delay = Long.MAX_VALUE;
            for (Metric metric : metrics.values()) {
                if (metric.isActive() && metric.timer != null
                        && !metric.timer.isExpired()) {
                    delay = Math.min(delay, metric.timer.getRemainingMillis());
                }
            }
            return delay;
        }
        @NonNull
        MetricMap withMetrics(@NonNull List<Metric> metricList) {
            // Walks only the new list: a known key keeps the stored metric but takes the new
            // options and timer, an unknown key is taken as sent, and stored keys missing from the
            // new list are dropped.
            Map<String, Metric> metrics = new HashMap<>();
            for (Metric newMetric : metricList) {
                if (this.metrics.containsKey(newMetric.key)) {
                    Metric metric = this.metrics.get(newMetric.key)
                            .toBuilder()
                            .setOptions(newMetric.options)
                            .setTimer(newMetric.timer)
                            .build();
                    if (metric != null) {
                        metrics.put(newMetric.key, metric);
                    }
                } else {
                    metrics.put(newMetric.key, newMetric);
                }
            }
            return new MetricMap(metrics.values());
        }
        @NonNull
        MetricListData toBuilder() {
            return new MetricListData(metrics.values());
        }

        /**
         * Stores the count under prefix and the entries under prefix.0 through prefix.(n-1), in
         * map order. An empty map writes a zero count, so no earlier metrics load back.
         */
        void save(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
            // The count is written even when zero, so a reload finds no metrics instead of reading
            // entries left from an earlier save.
            editor.putInt(prefix, metrics.size());
            if (!metrics.isEmpty()) {
                List<Metric> metricList = new ArrayList<>(metrics.values());
                for (int i = 0; i < metricList.size(); i++) {
                    metricList.get(i).save(editor, prefix + "." + i);
                }
            }
        }

        @NonNull
        JSONArray toJson() throws JSONException {
            return fillJson(new JSONArray());
        }
        @NonNull
        private JSONArray fillJson(@NonNull JSONArray array) throws JSONException {
            // Order follows HashMap iteration, so the JSON array order is not tied to the order
            // the metrics arrived in.
            for (Metric metric : metrics.values()) {
                array.put(metric.toJson());
            }
            return array;
        }

        static class MetricListData {
            @Nullable
            private List<Metric.Builder> metrics;

            MetricListData() { }

            /**
             * A null or empty array leaves metrics null, which build() turns into an empty list;
             * entries that are not JSON objects are skipped.
             */
            MetricListData(@Nullable JSONArray json) {
                if (json != null && json.length() > 0) {
                    this.metrics = new ArrayList<>(json.length());
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject signalJson = json.optJSONObject(i);
                        if (signalJson != null) {
                            metrics.add(new Metric.Builder(signalJson));
                        }
                    }
                }
            }

            /**
             * Reads the count written by MetricMap.save and one metric per index; a missing count
             * gives an empty list.
             */
            MetricListData(@NonNull SharedPreferences prefs, @NonNull String prefix) {
                int total = prefs.getInt(prefix, 0);
                this.metrics = new ArrayList<>(total);
                for (int i = 0; i < total; i++) {
                    metrics.add(new Metric.Builder(prefs, prefix + "." + i));
                }
            }

            MetricListData(@NonNull Collection<Metric> signals) {
                this.metrics = new ArrayList<>(signals.size());
                for (Metric sig : signals) {
                    this.metrics.add(sig.toBuilder());
                }
            }

            /**
             * Builders whose build() returns null are left out, so the list may be shorter than
             * the number of builders.
             */
            @NonNull
            List<Metric> build() {
                List<Metric> signals;
                if (metrics == null) {
                    signals = Collections.emptyList();
                } else {
                    signals = new ArrayList<>(metrics.size());
                    for (Metric.Builder builder : metrics) {
                        Metric sig = builder.build();
                        if (sig != null) {
                            signals.add(sig);
                        }
                    }
                }
                return signals;
            }
        }
    }
    /**
     * Boxed fields where null means unset; build() replaces unset values with defaults and writes
     * them back into the fields, so a second build() reuses them.
     */
    static class InsightsConfigBuilder {
        @Nullable
        private EncryptionKey.EncryptionKeyBuilder encryptionKeyBuilder;
        @Nullable
        private String endpointUrl;
        @Nullable
        private Long sendIntervalMillis;
        @Nullable
        private Long ttlMillis;
        @Nullable
        private CollectionState state;
        @Nullable
        private MetricMap.MetricListData metrics;
        @Nullable
        private EncryptionKeySet.KeySetData encryptionKeysBuilder;
        @Nullable
        private Long expiredMillis;
        @Nullable
        private Integer numFailures;

        InsightsConfigBuilder(@NonNull JSONObject json) {
            // optString with a null fallback gives null for a missing entry, so a JSON without
            // encryptionKey yields a key builder whose build() returns null.
            this.encryptionKeyBuilder = new EncryptionKey.EncryptionKeyBuilder()
                    .setKey(json.optString("encryptionKey", null));
            this.endpointUrl = json.optString("endpointUrl", null);
            // -1 marks a missing entry, so a sent value of -1 also counts as absent; other
            // negatives reach build(), where a negative interval becomes 0 and a non-positive TTL
            // becomes 24 h.
            if (json.optLong("sendInterval", -1) != -1) {
                this.sendIntervalMillis = json.optLong("sendInterval");
            }
            if (json.optLong("ttl", -1) != -1) {
                this.ttlMillis = json.optLong("ttl");
            }
            // Unknown or missing names parse to null, and build() then picks DISABLED.
            this.state = CollectionState.parse(json.optString("collectionState", null));
            // Server JSON carries no older keys, expiry or failure count, so those take their
            // defaults in build().
            this.metrics = new MetricMap.MetricListData(json.optJSONArray("signals"));
        }
        /**
         * Reads the names written by InsightsConfig.save; the older-key set is read only when its
         * count entry exists, otherwise build() uses an empty set.
         */
        InsightsConfigBuilder(@NonNull SharedPreferences prefs, @NonNull String prefix) {
            this.encryptionKeyBuilder = new EncryptionKey.EncryptionKeyBuilder(prefs, prefix + ".encryptionKey");
            this.endpointUrl = prefs.getString(prefix + ".endpointUrl", null);
            if (prefs.contains(prefix + ".sendInterval")) {
                this.sendIntervalMillis = prefs.getLong(prefix + ".sendInterval", 0);
            }
            if (prefs.contains(prefix + ".ttl")) {
                this.ttlMillis = prefs.getLong(prefix + ".ttl", 0);
            }
            this.state = CollectionState.parse(prefs.getString(prefix + ".collectionState", null));
            this.metrics = new MetricMap.MetricListData(prefs, prefix + ".signals");
            if (prefs.contains(prefix + ".encryptionKeys")) {
                this.encryptionKeysBuilder = new EncryptionKeySet.KeySetData(prefs, prefix + ".encryptionKeys");
            }
            if (prefs.contains(prefix + ".expired")) {
                this.expiredMillis = prefs.getLong(prefix + ".expired", 0);
            }
            if (prefs.contains(prefix + ".numFailures")) {
                this.numFailures = prefs.getInt(prefix + ".numFailures", 0);
            }
        }
        /**
         * Copies every field including expiry and failures, so build() on an unchanged copy keeps
         * both.
         */
        private InsightsConfigBuilder(@NonNull InsightsConfig config) {
            this.encryptionKeyBuilder = config.encryptionKey == null ? null : config.encryptionKey.toBuilder();
            this.endpointUrl = config.endpointUrl;
            this.sendIntervalMillis = config.sendIntervalMillis;
            this.ttlMillis = config.ttlMillis;
            this.state = config.state;
            this.metrics = new MetricMap.MetricListData(config.metrics);
            this.encryptionKeysBuilder = new EncryptionKeySet(config.encryptionKeys).toBuilder();
            this.expiredMillis = config.expiredMillis;
            this.numFailures = config.numFailures;
        }

        @NonNull
        InsightsConfigBuilder setEncryptionKey(@Nullable EncryptionKey.EncryptionKeyBuilder builder) {
            this.encryptionKeyBuilder = builder;
            return this;
        }
        @NonNull
        InsightsConfigBuilder setEndpointUrl(@Nullable String url) {
            this.endpointUrl = url;
            return this;
        }
        @NonNull
        InsightsConfigBuilder setSendInterval(@Nullable Long interval) {
            this.sendIntervalMillis = interval;
            return this;
        }
        @NonNull
        InsightsConfigBuilder setTtl(@Nullable Long ttl) {
            this.ttlMillis = ttl;
            return this;
        }
        @NonNull
        InsightsConfigBuilder setState(@Nullable CollectionState state) {
            this.state = state;
            return this;
        }
        @NonNull
        InsightsConfigBuilder setMetricList(@Nullable MetricMap.MetricListData metrics) {
            this.metrics = metrics;
            return this;
        }
        /**
         * Goes through MetricMap, so metrics sharing a key collapse to the last one.
         */
        @NonNull
        InsightsConfigBuilder setMetricList(@NonNull List<Metric> metrics) {
            this.metrics = new MetricMap(metrics).toBuilder();
            return this;
        }
        @NonNull
        InsightsConfigBuilder setEncryptionKeys(@Nullable EncryptionKeySet.KeySetData builder) {
            this.encryptionKeysBuilder = builder;
            return this;
        }
        @NonNull
        InsightsConfigBuilder setKeyList(@NonNull Set<EncryptionKey> list) {
            // Converts each key back into a builder; build() then rebuilds the set and drops any
            // entry that yields no key.
            this.encryptionKeysBuilder = new EncryptionKeySet(list).toBuilder();
            return this;
        }
        @NonNull
        InsightsConfigBuilder setExpired(@Nullable Long expired) {
            this.expiredMillis = expired;
            return this;
        }
        @NonNull
        InsightsConfigBuilder setNumFailures(@Nullable Integer numFailures) {
            this.numFailures = numFailures;
            return this;
        }
        @NonNull
        InsightsConfig build() {
            // Default values
            if (sendIntervalMillis == null || sendIntervalMillis < 0) {
                sendIntervalMillis = 0L;
            }
            // Each build sets the key's TTL to the send interval; an interval of 0 then falls to
            // the key's 24 h default, and a key that already has an expiry keeps it. Example:
            // interval 600,000 and a new key built at time 1,000 gives a key expiry of 601,000.
            if (encryptionKeyBuilder != null) {
                encryptionKeyBuilder.setTtlMillis(sendIntervalMillis);
            }
            // Missing or non-positive TTLs become 86400000 ms (24 h).
            if (ttlMillis == null || ttlMillis <= 0) {
                ttlMillis = 86400000L;
            }
            if (state == null) {
                state = CollectionState.DISABLED;
            }
            if (metrics == null) {
                metrics = new MetricMap.MetricListData();
            }
            if (encryptionKeysBuilder == null) {
                encryptionKeysBuilder = new EncryptionKeySet.KeySetData();
            }
            // This must run after the TTL default. Example: built at time 5,000 with no TTL, the
            // expiry is 86,405,000.
            if (expiredMillis == null) {
                expiredMillis = System.currentTimeMillis() + ttlMillis;
            }
            if (numFailures == null) {
                numFailures = 0;
            }
            // Without a usable encryption key the configuration expires right away
            EncryptionKey encryptionKey = encryptionKeyBuilder == null ? null
                    : encryptionKeyBuilder.build();
            // Overrides any stored or computed expiry, so isExpired() is true at once and
            // isSendable() false.
            if (encryptionKey == null) {
                expiredMillis = System.currentTimeMillis();
            }
            // Put it all together
            return new InsightsConfig(encryptionKey, encryptionKeysBuilder.build().keys,
                    endpointUrl, sendIntervalMillis, metrics.build(), state,
                    ttlMillis, expiredMillis, numFailures);
        }
    }
    @VisibleForTesting
    enum CollectionState {
        /**
         * DISABLED is the state build() uses when none is given.
         */
        ENABLED, DISABLED;

        /**
         * Matches enum names case-insensitively; null, empty or unknown names give null.
         */
        @Nullable
        static CollectionState parse(@Nullable String name) {
            if (!TextUtils.isEmpty(name)) {
                for (CollectionState state : values()) {
                    if (state.name().equalsIgnoreCase(name)) {
                        return state;
                    }
                }
            }
            return null;
        }
    }
}
