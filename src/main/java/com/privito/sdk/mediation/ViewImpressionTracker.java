/*
 * Polls one view's visibility on the main thread every 100 ms. It calls the listener once, after
 * the view has stayed visible by the minimum percent for at least minVisibleMillis without a
 * break. ViewImpressionTrackerManager creates, starts and stops it, and reads view and recorded
 * for its dump.
 */
package com.privito.sdk.mediation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Watches one view and records one impression once it has been visible, as the options and the
 * checker say, for long enough.
 */
public class ViewImpressionTracker {

    public interface Listener {
        void recordImpression(@NonNull View view);
    }

    static final long CHECK_INTERVAL_MILLIS = 100;

    @NonNull
    final View view;
    @NonNull
    private final Listener listener;
    @NonNull
    private final ImpressionOptions options;
    @NonNull
    private final VisibilityChecker checker;
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private Long visibleSince;
    boolean recorded;
    private boolean stopped;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // After stop, or once an impression is recorded, a check still in the queue ends
            // without posting again.
            if (stopped || recorded) {
                return;
            }
            if (!checker.isVisible(view, options.minVisiblePercent)) {
                // Any failed check resets the timer, so visibility must be continuous.
                visibleSince = null;
            } else if (visibleSince == null) {
                visibleSince = SystemClock.uptimeMillis();
            }
            // Example: with minVisibleMillis 1000, the first visible check sets visibleSince, and
            // about ten checks later the difference reaches 1000 and the impression is recorded.
            // With 0, it is recorded on the first visible check.
            if (visibleSince != null && SystemClock.uptimeMillis() - visibleSince >= options.minVisibleMillis) {
                recorded = true;
                listener.recordImpression(view);
            } else {
                handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
            }
        }
    };

    ViewImpressionTracker(@NonNull View view, @NonNull Listener listener, @NonNull ImpressionOptions options,
                          @NonNull VisibilityChecker checker) {
        this.view = view;
        this.listener = listener;
        this.options = options;
        this.checker = checker;
    }

    void start() {
        // The check is posted rather than run, so the first check happens on the main looper even
        // when start is called from another thread.
        handler.post(check);
    }

    void stop() {
        stopped = true;
        handler.removeCallbacks(check);
    }
}
