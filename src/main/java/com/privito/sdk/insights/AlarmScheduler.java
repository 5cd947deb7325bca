/*
 * Schedules one RTC_WAKEUP broadcast alarm at a wall-clock time through the platform AlarmManager.
 * create looks up the alarm service and picks one AlarmSetter by SDK level. schedule builds a
 * broadcast PendingIntent from ScheduleAlarmReceiver.createIntent and hands it to that setter.
 * Failures are absorbed: create returns null when the service is missing, and schedule does
 * nothing when the intent or the alarm call fails.
 */
package com.privito.sdk.insights;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

class AlarmScheduler {

    /**
     * Each implementation calls a different AlarmManager method, all with RTC_WAKEUP, so
     * triggerAtMillis is epoch milliseconds and the alarm can wake the device.
     */
    interface AlarmSetter {
        void setAlarm(long triggerAtMillis, @NonNull PendingIntent pendingIntent);
    }

    /**
     * Holds the AlarmManager shared by the three strategies; the private constructor keeps
     * subclasses inside this class.
     */
    abstract static class BaseAlarm implements AlarmSetter {

        @NonNull
        protected final AlarmManager alarmManager;

        private BaseAlarm(@NonNull AlarmManager alarmManager) {
            this.alarmManager = alarmManager;
        }
    }

    private static class LegacyAlarm extends BaseAlarm {

        private LegacyAlarm(AlarmManager alarmManager) {
            super(alarmManager);
        }

        @Override
        public void setAlarm(long triggerAtMillis, @NonNull PendingIntent pendingIntent) {
            // createImpl uses this only below KitKat, where set fires at the requested time rather
            // than in a batched window.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static class ExactAlarm extends BaseAlarm {
        private ExactAlarm(@NonNull AlarmManager alarmManager) {
            super(alarmManager);
        }

        @Override
        public void setAlarm(long triggerAtMillis, @NonNull PendingIntent pendingIntent) {
            // Exact on KitKat through L, but the platform may still hold it back while the device
            // is idle, which is why M and later use IdleExactAlarm.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static class IdleExactAlarm extends BaseAlarm {
        private IdleExactAlarm(@NonNull AlarmManager alarmManager) {
            super(alarmManager);
        }

        @Override
        public void setAlarm(long triggerAtMillis, @NonNull PendingIntent pendingIntent) {
            // Fires at the exact time even in idle mode.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    @Nullable
    static AlarmScheduler create(@NonNull Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Callers must null-check before calling schedule.
        return alarmManager == null ? null : new AlarmScheduler(context, createImpl(alarmManager));
    }

    // Picks the most precise alarm API available on this platform version.
    @NonNull
    private static AlarmSetter createImpl(@NonNull AlarmManager alarmManager) {
        // For example, SDK 21 gets ExactAlarm, SDK 23 gets IdleExactAlarm and SDK 18 gets
        // LegacyAlarm.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new IdleExactAlarm(alarmManager) :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new ExactAlarm(alarmManager) : new LegacyAlarm(alarmManager);
    }

    @NonNull
    final AlarmSetter impl;

    @NonNull
    final Context context;

    private AlarmScheduler(@NonNull Context context, @NonNull AlarmSetter impl) {
        this.context = context;
        this.impl = impl;
    }

    /**
     * Request code 0 means intents that compare equal share one PendingIntent; any exception from
     * getBroadcast is turned into null.
     */
    @Nullable
    private static android.app.PendingIntent createPendingIntent(@NonNull Context context, int flags) {
        Intent intent = ScheduleAlarmReceiver.createIntent(context);
        PendingIntent pendingIntent = null;
        try {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        } catch (Exception ignore) {
        }
        return pendingIntent;
    }

    void schedule(long triggerAtMillis) {
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with new extras, and FLAG_ONE_SHOT
        // lets it be sent once; an alarm set with an equal PendingIntent replaces the earlier
        // alarm rather than adding one.
        PendingIntent pendingIntent = createPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        if (null != pendingIntent) {
            try {
                // Platform exceptions from the alarm call are swallowed so schedule never throws
                // to its caller.
                impl.setAlarm(triggerAtMillis, pendingIntent);
            } catch (Exception ignore) {
            }
        }
    }
}
