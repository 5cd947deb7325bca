/*
 * Records the screen's longer side in pixels; pick then keeps the file with a non-empty url and an
 * accepted type whose width is closest to that side.
 */
package com.privito.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the media file that this device plays best: a type it plays, at the width nearest to the
 * screen's long side.
 */
public class MediaPicker {

    private static final List<String> SUPPORTED_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    private final int screenWidth;

    public MediaPicker(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taking the longer side makes the choice the same in portrait and landscape.
        screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    @Nullable
    public Vast.MediaFile pick(@NonNull List<Vast.MediaFile> mediaFiles) {
        Vast.MediaFile best = null;
        for (Vast.MediaFile mediaFile : mediaFiles) {
            // A null type never matches; on equal distance the earlier file wins, e.g. with a 1920
            // screen, widths 1280 and 2560 both lie 640 away and the first stays.
            if (!mediaFile.url.isEmpty() && SUPPORTED_TYPES.contains(mediaFile.type)
                    && (best == null || Math.abs(mediaFile.width - screenWidth) < Math.abs(best.width - screenWidth))) {
                best = mediaFile;
            }
        }
        return best;
    }
}
