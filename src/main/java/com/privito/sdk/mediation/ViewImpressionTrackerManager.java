/*
 * Keeps at most one ViewImpressionTracker per view, in insertion order. An adapter can start
 * tracking its views, stop them all at once, and print them for debugging.
 */
package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.util.Printer;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The impression trackers of an adapter's views, one a view.
 */
public class ViewImpressionTrackerManager {

    @NonNull
    private final Map<View, ViewImpressionTracker> trackers = new LinkedHashMap<>();

    /**
     * Starts tracking the view; false when it is tracked already.
     */
    public boolean add(@NonNull View view, @NonNull ViewImpressionTracker.Listener listener,
                       @NonNull ImpressionOptions options, @NonNull VisibilityChecker checker) {
        if (trackers.containsKey(view)) {
            // A duplicate add leaves the existing tracker, with its own listener and options, in
            // place.
            return false;
        }
        ViewImpressionTracker tracker = new ViewImpressionTracker(view, listener, options, checker);
        trackers.put(view, tracker);
        tracker.start();
        return true;
    }

    public void clear() {
        // Each tracker is stopped, removing its queued check, before the map is emptied.
        for (ViewImpressionTracker tracker : trackers.values()) {
            tracker.stop();
        }
        trackers.clear();
    }

    public void dump(@NonNull Printer pw, @NonNull String prefix) {
        for (ViewImpressionTracker tracker : trackers.values()) {
            pw.println(prefix + "  tracking " + tracker.view + " recorded:" + tracker.recorded);
        }
    }
}
