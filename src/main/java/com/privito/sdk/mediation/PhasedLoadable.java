/*
 * Callers drive the phases in order: loadAdResources answers with onResourcesLoaded; then, if
 * isVideoAllowed, checkVideoAvailable answers with onVideoChecked; and completeLoading ends the
 * load.
 */
package com.privito.sdk.mediation;

import android.support.annotation.NonNull;

/**
 * Loads in phases: the resources, then, when video is allowed, a check for video, then completion.
 */
public interface PhasedLoadable {

    interface Listener {
        void onResourcesLoaded(@NonNull PhasedLoadable phasedLoadable);

        void onVideoChecked(boolean available, @NonNull PhasedLoadable phasedLoadable);
    }

    void loadAdResources(@NonNull Listener listener);

    void checkVideoAvailable(@NonNull Listener listener);

    void completeLoading();

    boolean isVideoAvailable();

    void setVideoAvailable(boolean value);

    boolean isVideoAllowed();
}
