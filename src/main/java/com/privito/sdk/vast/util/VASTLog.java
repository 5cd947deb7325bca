/*
 * Routes VAST log messages to a pluggable Logger, prefixing every message with "[VAST]" and, in
 * the two-argument forms, an extra "[tag]". Debug, info and verbose output is gated on the static
 * debugMode flag or on the platform's Log.isLoggable for the "VAST" tag, while warn and error
 * always pass through. When no logger has been set, getLogger falls back to a no-op logger, so
 * messages are dropped rather than written to logcat. All state is static and shared across the
 * process, and setLogger and setDebugMode take effect on the next logging call.
 */
package com.privito.sdk.vast.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Log utility for VAST actions.
 *
 * @hide
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class VASTLog {

    /**
     * Alternative VAST logger interface
     */
    public interface Logger {
        void debug(@Nullable String message);

        void verbose(@Nullable String message);

        void info(@Nullable String message);

        void warn(@Nullable String message);

        void error(@Nullable String message);

        void error(@Nullable String message, @Nullable Throwable throwable);
    }

    private static final String TAG = "VAST";

    // When true, d, i and v log regardless of the system log level for the tag.
    private static boolean debugMode;

    // Null means no custom logger; every read goes through getLogger, which substitutes the no-op
    // logger.
    @Nullable
    private static Logger logger;

    @NonNull
    private static final Logger noOpLogger = new Logger() {
        @Override
        public void debug(@Nullable String msg) {

        }

        @Override
        public void verbose(@Nullable String msg) {

        }

        @Override
        public void info(@Nullable String msg) {

        }

        @Override
        public void warn(@Nullable String msg) {

        }

        @Override
        public void error(@Nullable String msg) {

        }

        @Override
        public void error(@Nullable String msg, @Nullable Throwable tr) {

        }
    };

    @NonNull
    private static Logger getLogger() {
        return logger == null ? noOpLogger : logger;
    }

    private VASTLog() {
    }

    // Example: d("Player", "ready") becomes d("[Player] ready"), and the logger receives "[VAST]
    // [Player] ready" when debug output is enabled.
    public static void d(final String msg) {
        if (debugMode || Log.isLoggable(TAG, Log.DEBUG)) {
            getLogger().debug("[" + TAG + "] " + msg);
        }
    }

    public static void d(final String tag, final String msg) {
        d("[" + tag + "] " + msg);
    }

    // Errors and warnings skip the debugMode and isLoggable check and always reach the current
    // logger.
    public static void e(final String msg) {
        getLogger().error("[" + TAG + "] " + msg);
    }

    public static void e(final String tag, final String msg) {
        e("[" + tag + "] " + msg);
    }

    public static void e(final String tag, final String msg, final Throwable tr) {
        e("[" + tag + "] " + msg, tr);
    }

    // The throwable goes to the logger together with the prefixed message.
    public static void e(final String msg, final Throwable tr) {
        getLogger().error("[" + TAG + "] " + msg, tr);
    }

    public static void i(final String msg) {
        if (debugMode || Log.isLoggable(TAG, Log.INFO)) {
            getLogger().info("[" + TAG + "] " + msg);
        }
    }

    public static void i(final String tag, final String msg) {
        i("[" + tag + "] " + msg);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Setting this to <code>true</code> overrides system log settings.
     *
     * @param debugMode whether to print debug messages from VAST classes
     */
    public static void setDebugMode(final boolean debugMode) {
        VASTLog.debugMode = debugMode;
    }

    /**
     * Setup custom logger for VAST code. This logger will receive all messages from VAST, these messages will not be printed to logcat.
     *
     * @param logger the logger to receive all messages
     */
    public static void setLogger(@Nullable final Logger logger) {
        VASTLog.logger = logger;
    }

    public static void v(final String msg) {
        if (debugMode || Log.isLoggable(TAG, Log.VERBOSE)) {
            getLogger().verbose("[" + TAG + "] " + msg);
        }
    }

    public static void v(final String tag, final String msg) {
        v("[" + tag + "] " + msg);
    }

    public static void w(final String msg) {
        getLogger().warn("[" + TAG + "] " + msg);
    }

    public static void w(final String tag, final String msg) {
        w("[" + tag + "] " + msg);
    }

}
