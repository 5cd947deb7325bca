/*
 * Returns the first icon in document order whose static resource is non-empty, or null when none
 * has one; size plays no part.
 */
package com.privito.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Picks the first icon that has an image.
 */
public class IconPicker {

    @Nullable
    public Vast.Icon pick(@NonNull List<Vast.Icon> icons) {
        for (Vast.Icon icon : icons) {
            if (icon.staticResource != null && !icon.staticResource.isEmpty()) {
                return icon;
            }
        }
        return null;
    }
}
