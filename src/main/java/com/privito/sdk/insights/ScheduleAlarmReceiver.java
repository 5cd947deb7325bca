/*
 * Receives the alarm's broadcast and hands control to Insights' start; createIntent builds the
 * intent that names this receiver.
 */
package com.privito.sdk.insights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Woken by the alarm that SignalDispatcher schedules; it starts the next run.
 */
public class ScheduleAlarmReceiver extends BroadcastReceiver {

    @NonNull
    static Intent createIntent(@NonNull Context context) {
        // An explicit component intent, so only this receiver gets it.
        return new Intent(context, ScheduleAlarmReceiver.class);
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        Insights.getInstance().start(context);
    }
}
