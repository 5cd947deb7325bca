/*
 * Starts a view intent for a url on the main thread, whichever thread calls openUrl, and reports
 * the outcome through optional callbacks. Every open goes through one shared main-looper handler,
 * so release cancels all opens still queued from every caller, not only those of one activity.
 */
package com.privito.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Opens urls in the browser from any thread; the opening runs on the main thread.
 */
public final class BrowserUtils {

    /**
     * Shared by all calls; posting here moves the intent launch onto the main thread.
     */
    @NonNull
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private BrowserUtils() {
    }

    /**
     * Runs onOpened once the browser was started, onFailed when nothing can open the url.
     */
    public static void openUrl(@NonNull final Context context, @NonNull final String url,
                               @Nullable final Runnable onOpened, @Nullable final Runnable onFailed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starting an activity from a non-Activity context needs a new task, so
                // application or service contexts get the flag.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    PrivitoLogger.warn("No browser for " + url);
                    if (onFailed != null) {
                        onFailed.run();
                    }
                    // Returning here keeps onOpened from also running after a failure.
                    return;
                }
                if (onOpened != null) {
                    onOpened.run();
                }
            }
        });
    }

    /**
     * Drops the opens not yet run, as when their activity goes away.
     */
    public static void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
