/*
 * Schedules, cancels and receives the single wake-up alarm that retries queued cloud calls. When
 * the alarm fires, onReceive asks the cloud controller for a normal, non-forced upload pass.
 */
package com.brivibex.elstat.controller.controllers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivibex.elstat.controller.Controller;

public class CloudCallRetryAlarmReceiver extends BroadcastReceiver {

    /**
     * Request code 0 and an identical intent give the same PendingIntent every time, so a new
     * schedule replaces the earlier alarm instead of adding one, and cancelAlarm matches it.
     */
    public static void scheduleAlarm(Context context, long alarmTimeMillis) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, CloudCallRetryAlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis, pendingIntent);
    }

    public static void cancelAlarm(Context context){
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, CloudCallRetryAlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override public void onReceive(Context context, Intent intent) {
        // retry
        Controller.getInstance(context).getCloudController().uploadUnsentCalls(false);
    }
}
