/*
 * Saves and loads the VisitorId in the SharedPreferences file that InsightsConfigStorage names.
 * VisitorId itself writes and reads its keys under the visitorId prefix, so both methods must use
 * the same file and prefix.
 */
package com.privito.sdk.insights;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The stored VisitorId, null until one is saved.
 */
final class VisitorIdStorage {

    private static final String PREFIX = "visitorId";

    private VisitorIdStorage() {
    }

    @Nullable
    static VisitorId load(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(InsightsConfigStorage.PREFS, Context.MODE_PRIVATE);
        return new VisitorId.Builder(prefs, PREFIX).build();
    }

    static void save(@NonNull Context context, @NonNull VisitorId visitorId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(InsightsConfigStorage.PREFS, Context.MODE_PRIVATE).edit();
        visitorId.save(editor, PREFIX);
        // commit writes synchronously, so the id is stored before save returns.
        editor.commit();
    }
}
