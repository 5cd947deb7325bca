/*
 * An immutable observation, built through the Builder, which rejects a missing key or value, and
 * serialized by toJson.
 */
package com.privito.sdk.insights;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One observation: a value under a metric's key, at a time.
 */
class Signal {
    @NonNull
    final String key;
    /**
     * Any object that JSONObject.put accepts, such as a string, number or boolean; it is written
     * into the JSON as it is.
     */
    @NonNull
    final Object value;
    @NonNull
    final Date datetime;

    private Signal(@NonNull String key, @NonNull Object value, @NonNull Date datetime) {
        this.key = key;
        this.value = value;
        this.datetime = datetime;
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        // The time is written as milliseconds since the epoch, through getTime.
        return new JSONObject()
                .put("key", key)
                .put("value", value)
                .put("datetime", datetime.getTime());
    }

    static class Builder {
        @Nullable
        private String key;
        @Nullable
        private Object value;
        @Nullable
        private Date datetime;

        @NonNull
        Builder setKey(@Nullable String key) {
            this.key = key;
            return this;
        }

        @NonNull
        Builder setValue(@Nullable Object value) {
            this.value = value;
            return this;
        }

        @NonNull
        Builder setDatetime(@Nullable Date datetime) {
            this.datetime = datetime;
            return this;
        }

        /**
         * Returns null without a key or a value; the time defaults to now.
         */
        @Nullable
        Signal build() {
            // An empty key is rejected like a null one; values such as 0 or false pass, as only
            // null is refused.
            if (TextUtils.isEmpty(key) || value == null) {
                return null;
            }
            // The default time is taken when build runs, not when the builder was made.
            return new Signal(key, value, datetime == null ? new Date() : datetime);
        }
    }
}
