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
        Ringtone r = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        r.play();
    }

    public static void vibrate2(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    }

    public static String getChannelId(Context context) {
        String id = "1";
        createChannel(context);
        return id;
    }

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
