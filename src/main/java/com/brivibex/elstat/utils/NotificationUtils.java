/*
 * Small helpers for the alert sound, vibration and notifications. getChannelId makes sure the
 * channel with id "1" exists on Android O and later before returning that id, so a notification
 * builder can use it. updateSyncNotification relies on it to post a notification whose text is the
 * current time.
 */
package com.brivibex.elstat.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

public final class NotificationUtils {

    public static void playDefaultRingtone(Context context) {
        // Plays the device's default notification sound through a Ringtone.
        Ringtone r = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        r.play();
    }

    public static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 500 milliseconds, using the single-duration overload.
        v.vibrate(500);
    }

    /**
     * The returned id must match the one createChannel registers.
     */
    public static String getChannelId(Context context) {
        String id = "1";
        createChannel(context);
        return id;
    }

    /**
     * Shows, or replaces, the notification telling when devices were last synchronized.
     */
    public static void updateSyncNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2002,
                new android.support.v4.app.NotificationCompat.Builder(context, getChannelId(context))
                        .setSmallIcon(com.brivibex.elstat.live.oem.R.drawable.ic_nexo_notification_small)
                        .setContentTitle(context.getString(com.brivibex.elstat.live.oem.R.string.app_name))
                        .setContentText(android.text.format.DateUtils.formatDateTime(context, System.currentTimeMillis(), android.text.format.DateUtils.FORMAT_SHOW_TIME))
                        .build());
    }

    /**
     * Channels exist only from API 26, so older versions skip this. An existing channel is left
     * alone, and because the app cannot raise an existing channel's importance, changing
     * IMPORTANCE_HIGH here does not affect installs that already have the channel.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "1";
            String title = "Elstat notifications";
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null && notificationManager.getNotificationChannel(id) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(
                        id, title, NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }
}
