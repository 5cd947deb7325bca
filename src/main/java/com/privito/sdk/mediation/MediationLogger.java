/*
 * Forwards adapter errors to PrivitoLogger, with or without a throwable. Because the class is not
 * final, it can be subclassed.
 */
package com.privito.sdk.mediation;

import android.support.annotation.Nullable;

import com.privito.sdk.utils.PrivitoLogger;

/**
 * Where adapters post what went wrong: the SDK's log.
 */
public class MediationLogger {

    public void error(@Nullable String message) {
        PrivitoLogger.error(message);
    }

    public void error(@Nullable String message, @Nullable Throwable throwable) {
        PrivitoLogger.error(message, throwable);
    }
}
