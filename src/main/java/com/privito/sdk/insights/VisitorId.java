/*
 * An immutable visitor identifier: value, type and app package name. It is stored in
 * SharedPreferences under three keys that share a prefix. The Builder reads those keys back or
 * takes values directly. build returns null unless all three are set, so a missing or partial
 * record loads as null.
 */
package com.privito.sdk.insights;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

class VisitorId {

    enum Type {
        GAID, ANDROID_ID, INTERNAL_ID;

        @Nullable
        static Type fromName(@Nullable String value) {
            for (Type el : Type.values()) {
                if (el.name().equalsIgnoreCase(value)) {
                    return el;
                }
            }
            return null;
        }
    }

    static class Builder {

        @Nullable
        private String value;

        @Nullable
        private Type type;

        @Nullable
        private String packageName;

        Builder() {
        }

        /**
         * For prefix "visitor" the keys read are "visitor.value", "visitor.type" and
         * "visitor.packageName".
         */
        Builder(@NonNull SharedPreferences prefs, @NonNull String prefix) {
            value = prefs.getString(prefix + ".value", null);
            type = Type.fromName(prefs.getString(prefix + ".type", null));
            packageName = prefs.getString(prefix + ".packageName", null);
        }

        @NonNull
        Builder withValue(@Nullable String value) {
            this.value = value;
            return this;
        }

        @NonNull
        Builder withType(@Nullable Type type) {
            this.type = type;
            return this;
        }

        @NonNull
        Builder withPackageName(@Nullable String packageName) {
            this.packageName = packageName;
            return this;
        }

        @Nullable
        public VisitorId build() {
            return null != value && null != type && null != packageName ?
                    new VisitorId(value, type, packageName) : null;
        }
    }

    @NonNull
    final String value;

    @NonNull
    final Type type;

    @NonNull
    final String packageName;

    @VisibleForTesting
    VisitorId(@NonNull String value, @NonNull Type type, @NonNull String packageName) {
        this.value = value;
        this.type = type;
        this.packageName = packageName;
    }

    /**
     * Writes only into the editor, so the caller must commit or apply; the type is stored by name
     * so fromName can read it back.
     */
    void save(@NonNull SharedPreferences.Editor prefs, @NonNull String prefix) {
        prefs.putString(prefix + ".value", value);
        prefs.putString(prefix + ".type", type.name());
        prefs.putString(prefix + ".packageName", packageName);
    }
}
