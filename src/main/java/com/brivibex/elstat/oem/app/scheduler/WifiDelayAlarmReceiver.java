/*
 * Fires when the Wi-Fi delay alarm goes off and turns Wi-Fi off.
 */
package com.brivibex.elstat.oem.app.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivibex.elstat.utils.WiFiUtils;

public class WifiDelayAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WiFiUtils.setWifiEnabled(context, false);
    }
}
