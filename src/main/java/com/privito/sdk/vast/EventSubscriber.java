/*
 * Callback type for EventManager; onEvent always runs on the main thread, inside the runnable that
 * publish posts.
 */
package com.privito.sdk.vast;

import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Receives the events of the actions it subscribed to in EventManager.
 */
public interface EventSubscriber {
    void onEvent(@NonNull Intent event);
}
