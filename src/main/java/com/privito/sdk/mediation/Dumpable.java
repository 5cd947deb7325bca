/*
 * A debug hook that writes its state line by line to a Printer, each line starting with the
 * prefix.
 */
package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.util.Printer;

/**
 * Prints its state for debugging.
 */
public interface Dumpable {
    void dump(@NonNull Printer pw, @NonNull String prefix);
}
