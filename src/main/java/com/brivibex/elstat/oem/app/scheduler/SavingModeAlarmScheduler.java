/*
 * Singleton that arms a one-shot wall-clock alarm, delivered to SavingModeAlarmReceiver once the
 * user's saving time in minutes has passed, and that cancels it on request. schedule and cancel
 * name the alarm by the same request code 1 and receiver intent, so cancel can find an alarm armed
 * by an earlier process.
 */
package com.brivibex.elstat.oem.app.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brivibex.elstat.oem.cache.OemUserPreferences;
import com.brivibex.elstat.utils.BluetoothUtils;
import com.brivibex.elstat.utils.WiFiUtils;

public class SavingModeAlarmScheduler {

    /**
     * Saving times are stored in minutes, and this converts them to milliseconds.
     */
    private final int MINUTE_MILLIS = 60000;
    private final int DISABLED_SAVING_TIME = 99;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private static SavingModeAlarmScheduler instance;

    private SavingModeAlarmScheduler() {}

    public static SavingModeAlarmScheduler getInstance() {
        if (instance == null) { instance = new SavingModeAlarmScheduler(); }
        return instance;
    }

    public void schedule(Context context, String userEmail) {
            long savingTime = OemUserPreferences.getSavingTime(context, userEmail);
            // Nothing is armed when Wi-Fi is already on with Bluetooth off, the state the receiver
            // would set, or when the saving time equals the disabled marker 99.
            if ((WiFiUtils.isWifiEnabled(context) && !BluetoothUtils.isBluetoothEnabled()) || savingTime == DISABLED_SAVING_TIME) {
                return;
            }
            Intent intent = new Intent(context, SavingModeAlarmReceiver.class);

            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            pendingIntent = PendingIntent.getBroadcast( context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT );
            // Example: a saving time of 5 fires 5 × 60000 = 300000 ms after now. An RTC alarm does
            // not wake a sleeping device, and a second schedule with the same intent replaces the
            // pending alarm.
            alarmManager.set(AlarmManager.RTC, savingTime * MINUTE_MILLIS + System.currentTimeMillis(), pendingIntent);

    }

    public void cancel(Context context) {
        // In a new process both fields are null, so the alarm is found by its request code and
        // intent. Without a pending alarm there is nothing to cancel.
        if (pendingIntent == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            pendingIntent = PendingIntent.getBroadcast( context, 1, new Intent(context, SavingModeAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE );
        }
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
