/*
 * Saves and loads the single InsightsConfig in a private SharedPreferences file under a fixed key
 * prefix; the dispatcher's background thread calls both.
 */
package com.privito.sdk.insights;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * The stored InsightsConfig. With none stored, load gives the defaults, which are already expired.
 */
final class InsightsConfigStorage {

    static final String PREFS = "com_privito_insights";
    private static final String PREFIX = "config";

    private InsightsConfigStorage() {
    }

    @NonNull
    static synchronized InsightsConfig load(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new InsightsConfig.InsightsConfigBuilder(prefs, PREFIX).build();
    }

    static synchronized void save(@NonNull Context context, @NonNull InsightsConfig config) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        config.save(editor, PREFIX);
        // commit writes synchronously, so a load right after save sees the new values.
        editor.commit();
    }
}
