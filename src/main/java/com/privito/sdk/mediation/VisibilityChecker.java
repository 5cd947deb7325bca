/*
 * Compares the on-screen area from getGlobalVisibleRect with the view's full area. A hidden,
 * zero-sized or fully clipped view is never visible.
 */
package com.privito.sdk.mediation;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Tells whether a view is on screen by at least a share of its area.
 */
public class VisibilityChecker {

    public boolean isVisible(@NonNull View view, int minVisiblePercent) {
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return false;
        }
        // The areas are longs, so width times height times 100 cannot overflow. Example: a 320 by
        // 50 view with 160 by 50 visible gives 800000 >= 800000, so it counts as visible at 50
        // percent.
        long visibleArea = (long) visible.width() * visible.height();
        long area = (long) view.getWidth() * view.getHeight();
        return visibleArea * 100 >= area * minVisiblePercent;
    }
}
