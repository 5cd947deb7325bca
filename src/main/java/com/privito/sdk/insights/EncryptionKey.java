/*
 * Holds one encryption key with its id, TTL, wall-clock expiry and failure count, and stores it in
 * SharedPreferences as five entries named prefix.key, prefix.id, prefix.ttl, prefix.expired and
 * prefix.numFailures. EncryptionKeyBuilder can start empty, from an existing key (toBuilder) or
 * from preferences under the same prefix that save() used, and build() fills any gaps with
 * defaults. addKeyNames, removeKeys, save and the preferences constructor all spell out the same
 * five names, so a rename has to be made in all of them together.
 */
package com.privito.sdk.insights;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Immutable encryption key with an id, a TTL and an expiry on the wall clock. It is built
 * through EncryptionKeyBuilder, which supplies defaults.
 */
class EncryptionKey {
    @NonNull
    final String key;
    @NonNull
    final String id;
    @VisibleForTesting
    final long expiredMillis;
    final long ttlMillis;
    final int numFailures;

    @VisibleForTesting
    EncryptionKey(@NonNull String key, @NonNull String id, long ttlMillis, long expiredMillis,
                  int numFailures) {
        this.key = key;
        this.id = id;
        this.ttlMillis = ttlMillis;
        this.expiredMillis = expiredMillis;
        this.numFailures = numFailures;
    }

    /**
     * Appends the five preference names that save() writes for this prefix; removeKeys depends on
     * this list matching save() exactly, or stale entries would survive a removal.
     */
    static void addKeyNames(@NonNull String prefix, @NonNull List<String> outKeyNames) {
        outKeyNames.add(prefix + ".key");
        outKeyNames.add(prefix + ".id");
        outKeyNames.add(prefix + ".ttl");
        outKeyNames.add(prefix + ".expired");
        outKeyNames.add(prefix + ".numFailures");
    }
    /**
     * Only stages removals on the editor; nothing is deleted until the caller commits or applies
     * it.
     */
    static void removeKeys(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
        List<String> keyNames = new ArrayList<>();
        addKeyNames(prefix, keyNames);
        for (String keyName : keyNames) {
            editor.remove(keyName);
        }
    }

    /**
     * Writes under the names that the preferences constructor of EncryptionKeyBuilder reads back;
     * like removeKeys it only stages changes on the editor.
     */
    void save(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
        editor.putString(prefix + ".key", key);
        editor.putString(prefix + ".id", id);
        editor.putLong(prefix + ".ttl", ttlMillis);
        editor.putLong(prefix + ".expired", expiredMillis);
        editor.putInt(prefix + ".numFailures", numFailures);
    }

    /**
     * The key counts as expired once the wall clock reaches expiredMillis, including when the two
     * are equal.
     */
    boolean isExpired() {
        return expiredMillis <= System.currentTimeMillis();
    }

    @NonNull
    EncryptionKeyBuilder toBuilder() {
        return new EncryptionKeyBuilder(this);
    }

    /**
     * Clamped at zero so an expired key yields 0 rather than a negative delay; for example expiry
     * 10,000 read at time 12,000 gives 0, and read at time 4,000 gives 6,000.
     */
    long getRemainingMillis() {
        return Math.max(0, expiredMillis - System.currentTimeMillis());
    }

    /**
     * Boxed fields where null means unset, so build() can tell a missing value from a stored 0 and
     * apply its default only to the missing ones.
     */
    static class EncryptionKeyBuilder {
        @Nullable
        private String key;
        @Nullable
        private String id;
        @Nullable
        private Long ttlMillis;
        @Nullable
        private Long expiredMillis;
        @Nullable
        private Integer numFailures;

        EncryptionKeyBuilder() {}

        /**
         * Copies every field, so build() on an unchanged copy returns a key with the same id and
         * expiry.
         */
        private EncryptionKeyBuilder(@NonNull EncryptionKey key) {
            this.key = key.key;
            this.id = key.id;
            this.ttlMillis = key.ttlMillis;
            this.expiredMillis = key.expiredMillis;
            this.numFailures = key.numFailures;
        }

        /**
         * Numeric fields are read only when contains() finds them, so a missing entry stays null
         * and gets a default in build() instead of being read as 0; absent strings come back null,
         * which build() treats like empty.
         */
        EncryptionKeyBuilder(@NonNull SharedPreferences prefs, @NonNull String prefix) {
            this.key = prefs.getString(prefix + ".key", null);
            this.id = prefs.getString(prefix + ".id", null);
            if (prefs.contains(prefix + ".ttl")) {
                this.ttlMillis = prefs.getLong(prefix + ".ttl", 0);
            }
            if (prefs.contains(prefix + ".expired")) {
                this.expiredMillis = prefs.getLong(prefix + ".expired", 0);
            }
            if (prefs.contains(prefix + ".numFailures")) {
                this.numFailures = prefs.getInt(prefix + ".numFailures", 0);
            }
        }

        @NonNull
        public EncryptionKeyBuilder setKey(@Nullable String key) {
            this.key = key;
            return this;
        }
        @NonNull
        EncryptionKeyBuilder setId(@Nullable String id) {
            this.id = id;
            return this;
        }
        @NonNull
        EncryptionKeyBuilder setExpiredMillis(@Nullable Long expiredMillis) {
            this.expiredMillis = expiredMillis;
            return this;
        }
        @NonNull
        EncryptionKeyBuilder setTtlMillis(@Nullable Long ttlMillis) {
            this.ttlMillis = ttlMillis;
            return this;
        }
        @NonNull
        EncryptionKeyBuilder setNumFailures(@Nullable Integer numFailures) {
            this.numFailures = numFailures;
            return this;
        }

        /**
         * Returns null when key is null or empty. Defaults are a random UUID id, a TTL of 86400000
         * ms (24 h) for a missing or non-positive value, an expiry at now plus TTL, and 0
         * failures. Example: at time 2,000 with no TTL, the expiry is 86,402,000. Defaults are
         * written back, so repeated builds give the same id and expiry.
         */
        @Nullable
        public EncryptionKey build() {
            if (TextUtils.isEmpty(key)) {
                return null;
            } else {
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString();
                }
                if (ttlMillis == null || ttlMillis <= 0) {
                    ttlMillis = 86400000L;
                }
                // The expiry is derived only when unset, so a key loaded from preferences keeps
                // its stored expiry even if its TTL was changed afterwards.
                if (expiredMillis == null) {
                    expiredMillis = System.currentTimeMillis() + ttlMillis;
                }
                if (numFailures == null) {
                    numFailures = 0;
                }
                return new EncryptionKey(key, id, ttlMillis, expiredMillis, numFailures);
            }
        }
    }
}
