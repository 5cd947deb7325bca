/*
 * A singleton holds each subscriber with the actions it wants; publish may be called from any
 * thread and posts delivery to the main looper. Delivery first copies the matching subscribers
 * under the lock, then calls them outside it, so a subscriber can subscribe or unsubscribe from
 * inside onEvent.
 */
package com.privito.sdk.vast;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide publish and subscribe by action; events reach their subscribers on the main thread.
 */
public final class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    @NonNull
    private final Map<EventSubscriber, List<String>> subscribers = new HashMap<>();
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());

    private EventManager() {
    }

    @NonNull
    public static EventManager getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribe(@NonNull EventSubscriber subscriber, @NonNull String[] actions) {
        subscribers.put(subscriber, Arrays.asList(actions));
    }

    public synchronized void unsubscribe(@Nullable EventSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * The event's action picks the subscribers.
     */
    public void publish(@NonNull final Intent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<EventSubscriber> receivers = new ArrayList<>();
                // A subscriber removed after this copy is made still gets the event being
                // delivered.
                synchronized (EventManager.this) {
                    for (Map.Entry<EventSubscriber, List<String>> entry : subscribers.entrySet()) {
                        if (entry.getValue().contains(event.getAction())) {
                            receivers.add(entry.getKey());
                        }
                    }
                }
                for (EventSubscriber receiver : receivers) {
                    receiver.onEvent(event);
                }
            }
        });
    }
}
