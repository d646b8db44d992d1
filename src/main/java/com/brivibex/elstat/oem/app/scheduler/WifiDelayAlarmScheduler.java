/*
 * Singleton that arms a one-shot wall-clock alarm 60000 ms (one minute) from now, which triggers
 * WifiDelayAlarmReceiver.
 */
package com.brivibex.elstat.oem.app.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class WifiDelayAlarmScheduler {

    private final int DELAY_MILLIS = 60000;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private static WifiDelayAlarmScheduler instance;

    private WifiDelayAlarmScheduler() {}

    public static WifiDelayAlarmScheduler getInstance() {
        if (instance == null) { instance = new WifiDelayAlarmScheduler(); }
        return instance;
    }

    public void schedule(Context context) {
        long startTime = System.currentTimeMillis() + DELAY_MILLIS;

        Intent intent = new Intent(context, WifiDelayAlarmReceiver.class);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Request code 2 and this receiver intent identify the alarm. Calling again replaces a
        // pending alarm, so repeated calls push the deadline later instead of stacking alarms.
        pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC, startTime, pendingIntent);
    }
}
