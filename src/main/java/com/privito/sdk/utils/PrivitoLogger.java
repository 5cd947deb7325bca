/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag.
 */
package com.privito.sdk.utils;

import android.support.annotation.Nullable;
import android.util.Log;

/**
 * The SDK's log, to logcat under the tag "Privito".
 */
public final class PrivitoLogger {

    private static final String TAG = "Privito";

    private PrivitoLogger() {
    }

    public static void warn(@Nullable String message) {
        // String.valueOf turns a null message into the text null, so Log never receives a null
        // string.
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(@Nullable String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(@Nullable String message, @Nullable Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
