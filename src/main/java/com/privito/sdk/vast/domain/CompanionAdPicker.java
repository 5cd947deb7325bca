/*
 * Measures the screen in dp once at construction; pick then keeps the companion with content that
 * fits inside it and has the largest area, and html turns the chosen companion into an html
 * string.
 */
package com.privito.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Picks the largest companion ad that fits the screen; html gives it as html: its html resource,
 * or its image.
 */
public class CompanionAdPicker {

    private final int screenWidthDp;
    private final int screenHeightDp;

    public CompanionAdPicker(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Dividing pixels by density gives dp, truncated; e.g. 1080x1920 px at density 2.625 gives
        // 411x731 dp. The orientation at construction decides which side counts as width.
        screenWidthDp = (int) (metrics.widthPixels / metrics.density);
        screenHeightDp = (int) (metrics.heightPixels / metrics.density);
    }

    @Nullable
    public Vast.Companion pick(@NonNull List<Vast.Companion> companions) {
        Vast.Companion best = null;
        for (Vast.Companion companion : companions) {
            boolean hasContent = companion.htmlResource != null || companion.staticResource != null;
            boolean fits = companion.width <= screenWidthDp && companion.height <= screenHeightDp;
            // Strict greater-than keeps the earlier of two equal areas; e.g. 300x250 (75000) loses
            // to 320x480 (153600) when both fit.
            if (hasContent && fits && (best == null || companion.width * companion.height > best.width * best.height)) {
                best = companion;
            }
        }
        return best;
    }

    @Nullable
    public static String html(@Nullable Vast.Companion companion) {
        if (companion == null) {
            return null;
        }
        if (companion.htmlResource != null) {
            return companion.htmlResource;
        }
        return "<html><body style=\"margin:0\"><img src=\"" + companion.staticResource + "\" style=\"width:100%\"/></body></html>";
    }
}
