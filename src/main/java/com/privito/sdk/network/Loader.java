/*
 * Runs Loadable work on one named background thread and reports the outcome through a Callback on
 * the main thread. startLoading queues the work and remembers it as current. After load finishes
 * or fails, a runnable posted to the main looper picks exactly one of completed, canceled or
 * error. release cancels the current loadable, marks the loader released so pending results are
 * dropped, and shuts the thread down.
 */
package com.privito.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs one loadable at a time on its own thread and answers on the main thread. After release no
 * answer is delivered.
 */
public class Loader {

    /**
     * Work that load() does off the main thread.
     */
    public interface Loadable {
        void cancelLoad();

        boolean isLoadCanceled();

        void load() throws IOException, InterruptedException;
    }

    public interface Callback {
        void onLoadCompleted(@NonNull Loadable loadable);

        void onLoadCanceled(@NonNull Loadable loadable);

        void onLoadError(@NonNull Loadable loadable, @NonNull IOException e);
    }

    @NonNull
    private final ExecutorService executor;
    /**
     * Bound to the main looper, so callbacks always run on the main thread whatever thread called
     * startLoading.
     */
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The most recent loadable only; startLoading overwrites it even while an earlier one is
     * queued, so release cancels just that one.
     */
    @Nullable
    private volatile Loadable current;
    /**
     * Read on the main thread inside posted runnables, written by release.
     */
    private volatile boolean released;

    public Loader(@NonNull final String name) {
        // A single-thread executor runs queued loadables one after another, in the order
        // startLoading was called.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, name);
            }
        });
    }

    public void startLoading(@NonNull final Loadable loadable, @NonNull final Callback callback) {
        current = loadable;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    // A loadable canceled before its turn is never loaded but still gets its
                    // onLoadCanceled.
                    if (!loadable.isLoadCanceled()) {
                        loadable.load();
                    }
                } catch (IOException e) {
                    error = e;
                } catch (InterruptedException e) {
                    // shutdownNow in release interrupts the thread; marking the loadable canceled
                    // makes the callback report onLoadCanceled rather than an error.
                    loadable.cancelLoad();
                } catch (RuntimeException e) {
                    // Unchecked failures from load reach the callback as onLoadError with the
                    // RuntimeException as cause, instead of killing the thread.
                    error = new IOException(e);
                }
                final IOException loadError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After release nothing is delivered, even for work that already finished.
                        if (released) {
                            return;
                        }
                        // Cancellation wins over an error: a load canceled while it was failing
                        // reports onLoadCanceled.
                        if (loadable.isLoadCanceled()) {
                            callback.onLoadCanceled(loadable);
                        } else if (loadError != null) {
                            callback.onLoadError(loadable, loadError);
                        } else {
                            callback.onLoadCompleted(loadable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels the current load and stops the thread.
     */
    public void release() {
        released = true;
        Loadable loadable = current;
        if (loadable != null) {
            loadable.cancelLoad();
        }
        // Interrupts the running load and drops queued ones; the loader cannot start work again
        // after this.
        executor.shutdownNow();
    }
}
