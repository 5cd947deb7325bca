/*
 * Public entry point: a lazily created singleton that forwards configuration, lifecycle events and
 * start requests to one InsightsCore. The core builds a SignalDispatcher from the current settings
 * on first use and a LifecycleTracker around it. The tracker turns activity resume and pause, and
 * screen on and off broadcasts while an activity is in front, into boolean signals stamped with
 * the current time and passes them to the dispatcher. A setConfig call with different settings
 * releases both, and the new tracker has no activity callbacks until registerApplication is called
 * again; until then only trackActivityStart and trackActivityStop report.
 */
package com.privito.sdk.insights;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import java.util.Date;

/**
 * Final with a private constructor, so the only instance is the one held by InstanceHolder.
 */
public final class Insights {

    @NonNull
    @VisibleForTesting
    final InsightsCore core = new InsightsCore();
    private Insights() {}
    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first loaded, and JVM class
     * initialization makes that creation thread-safe without locking.
     */
    @NonNull
    public static Insights getInstance() {
        return InstanceHolder.INSTANCE;
    }
    public void setConfig(@NonNull ConfigSetter<InsightsSettings.Builder> configSetter) {
        this.core.applyConfig(configSetter);
    }
    /**
     * The core caches the tracker and dispatcher built from the first context it sees, so the
     * application context is passed rather than a shorter-lived one.
     */
    public void registerApplication(@NonNull Application app) {
        core.getCallbacks(app.getApplicationContext())
                .onAppStart(app);
    }
    /**
     * Manual tracking path; the tracker ignores it once lifecycle callbacks were registered
     * through registerApplication, so the two paths do not both report the same event.
     */
    public void trackActivityStart(@NonNull Activity activity) {
        core.getCallbacks(activity.getApplicationContext())
                .onActivityStart(activity);
    }
    public void trackActivityStop(@NonNull Activity activity) {
        core.getCallbacks(activity.getApplicationContext())
                .onActivityStop(activity);
    }

    public void start(@NonNull Context context) {
        startWithCallback(context, null);
    }

    /**
     * The callback may be null; it goes unchanged to the dispatcher's loadPeriodically.
     */
    public void startWithCallback(@NonNull Context context, @Nullable Callback callback) {
        core.getProxy(context.getApplicationContext()).loadPeriodically(callback);
    }

    /**
     * No-op base type held by the core; LifecycleTracker overrides each method.
     */
    private static class LifecycleHooks {
        void onAppStart(@NonNull Application app) {}
        void onActivityStart(@NonNull Activity activity) {}
        void onActivityStop(@NonNull Activity activity) {}
        void release() {}
    }

    private static final class LifecycleTracker extends LifecycleHooks {
        @NonNull
        private final Context context;
        @NonNull
        private final SignalDispatcher proxy;
        /**
         * Set together with activityCallbacks in registerCallbacks; release() needs both to
         * unregister from the same Application.
         */
        @Nullable
        private Application app;
        @Nullable
        private ActivityCallbacks activityCallbacks;
        /**
         * Non-null only between a recorded resume and the next pause, so screen broadcasts are
         * reported only while an activity is in the foreground.
         */
        @Nullable
        private ScreenReceiver screenReceiver;

        private LifecycleTracker(@NonNull Context context, @NonNull SignalDispatcher proxy) {
            this.context = context;
            this.proxy = proxy;
        }

        /**
         * Unregisters what this tracker registered, so that a replaced tracker reports nothing.
         */
        @Override
        void release() {
            if (app != null && activityCallbacks != null) {
                app.unregisterActivityLifecycleCallbacks(activityCallbacks);
            }
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver);
                this.screenReceiver = null;
            }
        }

        @Override
        void onAppStart(@NonNull Application app) {
            // Activity lifecycle callbacks need API level 14; on older devices nothing is
            // registered and the manual trackActivityStart and trackActivityStop calls do the
            // reporting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                registerCallbacks(app);
            }
        }

        @Override
        void onActivityStart(@NonNull Activity activity) {
            // Skipped when registered callbacks already report resumes, which would otherwise send
            // the signal twice.
            if (activityCallbacks == null) {
                recordResume(activity);
            }
        }

        @Override
        void onActivityStop(@NonNull Activity activity) {
            if (activityCallbacks == null) {
                recordPause(activity);
            }
        }

        private void recordResume(@NonNull Activity activity) {
            // Registering only when none is held keeps a second resume from adding another
            // receiver, which would double every screen signal and leave the first one registered.
            if (screenReceiver == null) {
                this.screenReceiver = registerScreenReceiver(context);
            }
            sendSignal("68C60C9D9DF61B17438427D45879201A");
        }

        private void recordPause(@NonNull Activity activity) {
            // Unregistering on pause means screen on and off in the background are not reported.
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver);
                this.screenReceiver = null;
            }
            sendSignal("EF0F9CF00816F57521371D517C73FE06");
        }

        /**
         * Each event kind is sent under its own fixed key with value true and the time of the
         * call.
         */
        private void sendSignal(@NonNull String key) {
            Signal sig = new Signal.Builder()
                    .setKey(key)
                    .setValue(true)
                    .setDatetime(new Date()).build();
            // If the builder yields no signal, the event is dropped instead of passing null to the
            // dispatcher.
            if (sig != null) {
                proxy.loadSignal(sig);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void registerCallbacks(@NonNull Application app) {
            // Reusing one callbacks object and unregistering it before registering again keeps
            // repeated registerApplication calls from stacking duplicate listeners.
            if (activityCallbacks == null) {
                this.activityCallbacks = new ActivityCallbacks();
            } else {
                app.unregisterActivityLifecycleCallbacks(activityCallbacks);
            }
            app.registerActivityLifecycleCallbacks(activityCallbacks);
            this.app = app;
        }

        @NonNull
        private ScreenReceiver registerScreenReceiver(@NonNull Context context) {
            ScreenReceiver receiver = new ScreenReceiver();
            context.registerReceiver(receiver, receiver.createFilter());
            return receiver;
        }

        /**
         * Only resume and pause are reported; the other lifecycle methods are left empty.
         */
        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                recordResume(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                recordPause(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        }

        /**
         * An inner class, not static, so onReceive can call the tracker's sendSignal.
         */
        private class ScreenReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(@NonNull Context context, @Nullable Intent intent) {
                // Actions other than screen on and off, and a null intent, are ignored.
                if (intent != null) {
                    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        sendSignal("DACFABB058CE510C434166803D12C1A9");
                    } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                        sendSignal("DE982A27A86C400C078E2D7B2C98B606");
                    }
                }
            }

            /**
             * Lists only the two actions that onReceive handles.
             */
            @NonNull
            public IntentFilter createFilter() {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                return filter;
            }
        }
    }

    @VisibleForTesting
    static final class InsightsCore {
        /**
         * Starts from the builder's defaults, so applyConfig compares against those until the
         * first change.
         */
        @NonNull
        private InsightsSettings config = new InsightsSettings.Builder().build();
        @VisibleForTesting
        @Nullable
        SignalDispatcher proxy;
        @Nullable
        private LifecycleHooks callbacks;

        private InsightsCore() { }

        /**
         * Only a config that differs by equals() drops the dispatcher and the tracker, which is
         * released. Both are rebuilt lazily with the new config on next use. An equal config keeps
         * the current ones.
         */
        public void applyConfig(@NonNull ConfigSetter<InsightsSettings.Builder> configSetter) {
            InsightsSettings newConfig = configSetter.apply(new InsightsSettings.Builder()).build();
            if (!config.equals(newConfig)) {
                this.config = newConfig;
                // Wipe out the proxy and let it be rebuilt as needed with the new configuration;
                // the old tracker's callbacks and receiver are unregistered first.
                this.proxy = null;
                if (callbacks != null) {
                    callbacks.release();
                }
                this.callbacks = null;
            }
        }

        @NonNull
        private SignalDispatcher getProxy(@NonNull Context context) {
            // Built once per config with the context of the first caller; later contexts are
            // ignored until applyConfig clears it.
            if (proxy == null) {
                proxy = new SignalDispatcher.Builder().setConfig(config)
                        .build(context);
            }
            return proxy;
        }
        @NonNull
        private LifecycleHooks getCallbacks(@NonNull Context context) {
            // Built around the dispatcher from getProxy so both use the same config; like the
            // dispatcher, it keeps the context of the first caller.
            if (callbacks == null) {
                callbacks = new LifecycleTracker(context, getProxy(context));
            }
            return callbacks;
        }
    }

    @VisibleForTesting
    static final class InstanceHolder {
        @NonNull
        static final Insights INSTANCE = new Insights();
    }


    /**
     * The setter receives a fresh builder and returns the one to build, so it may return the same
     * builder after changing it or a different one.
     */
    public interface ConfigSetter<T> {
        T apply(@NonNull T builder);
    }

    /**
     * Passed through to the dispatcher's loadPeriodically; start() passes null.
     */
    interface Callback {
        void onComplete();
    }
}
