/*
 * Holds one metric of the insights config in three forms. In the config server's JSON the timer is
 * the milliseconds left; in SharedPreferences, under a prefix, it is the absolute wall-clock end;
 * the Metric itself is built through the Builder. Example: a JSON timer of 60000 read at time
 * 1,000,000 becomes the end 1,060,000. Saved and read back it stays 1,060,000, and toJson 20000 ms
 * later gives 40000.
 */
package com.privito.sdk.insights;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signal the config asks for: its key, its options (it is collected while the option "active"
 * is not false) and an optional timer on the wall clock.
 */
class Metric {
    @NonNull
    final String key;
    @NonNull
    final JSONObject options;
    @Nullable
    final Timer timer;

    private Metric(@NonNull String key, @NonNull JSONObject options, @Nullable Timer timer) {
        this.key = key;
        this.options = options;
        this.timer = timer;
    }

    boolean isActive() {
        // An absent "active" option counts as true.
        return options.optBoolean("active", true);
    }

    @NonNull
    Builder toBuilder() {
        // The new builder shares this metric's options object and timer instead of copying them.
        return new Builder().setKey(key).setOptions(options).setTimer(timer);
    }

    void save(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
        editor.putString(prefix + ".key", key);
        editor.putString(prefix + ".options", options.toString());
        if (timer != null) {
            editor.putLong(prefix + ".timer", timer.expiredMillis);
        } else {
            // Removing the entry keeps a timer saved earlier under the same prefix from being read
            // back.
            editor.remove(prefix + ".timer");
        }
    }

    /**
     * The timer is given as the milliseconds it has left, as the config server gives it.
     */
    @NonNull
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("key", key).put("options", options);
        if (timer != null) {
            json.put("timer", timer.getRemainingMillis());
        }
        return json;
    }

    /**
     * Runs until a wall-clock time; it counts as expired once the wall clock reaches it.
     */
    static class Timer {
        final long expiredMillis;

        Timer(long expiredMillis) {
            this.expiredMillis = expiredMillis;
        }

        boolean isExpired() {
            // Reaching the end time exactly already counts as expired.
            return expiredMillis <= System.currentTimeMillis();
        }

        long getRemainingMillis() {
            // Clamped, so a past end time gives 0 rather than a negative count.
            return Math.max(0, expiredMillis - System.currentTimeMillis());
        }
    }

    static class Builder {
        @Nullable
        private String key;
        @Nullable
        private JSONObject options;
        @Nullable
        private Timer timer;

        Builder() {
        }

        /**
         * Reads "key", "options" and "timer" (milliseconds from now, absent or 0 for none).
         */
        Builder(@NonNull JSONObject json) {
            key = json.optString("key", null);
            options = json.optJSONObject("options");
            long timerMillis = json.optLong("timer", 0);
            // A zero, negative, absent or non-numeric timer leaves no timer.
            if (timerMillis > 0) {
                timer = new Timer(System.currentTimeMillis() + timerMillis);
            }
        }

        /**
         * Reads back what save() wrote under the same prefix.
         */
        Builder(@NonNull SharedPreferences prefs, @NonNull String prefix) {
            key = prefs.getString(prefix + ".key", null);
            try {
                // Absent options parse as an empty object; unreadable ones leave options null,
                // which build turns into an empty object.
                options = new JSONObject(prefs.getString(prefix + ".options", "{}"));
            } catch (JSONException ignored) {
            }
            // Checked with contains because getLong's default cannot tell a missing timer from a
            // stored 0.
            if (prefs.contains(prefix + ".timer")) {
                timer = new Timer(prefs.getLong(prefix + ".timer", 0));
            }
        }

        @NonNull
        Builder setKey(@Nullable String key) {
            this.key = key;
            return this;
        }

        @NonNull
        Builder setOptions(@Nullable JSONObject options) {
            this.options = options;
            return this;
        }

        @NonNull
        Builder setTimer(@Nullable Timer timer) {
            this.timer = timer;
            return this;
        }

        /**
         * Returns null without a key; missing options are empty.
         */
        @Nullable
        Metric build() {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            return new Metric(key, options == null ? new JSONObject() : options, timer);
        }
    }
}
