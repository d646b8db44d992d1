/*
 * Runs when the saving-mode alarm fires. It stops the device manager service, turns Wi-Fi on and
 * switches Bluetooth off.
 */
package com.brivibex.elstat.oem.app.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivibex.elstat.ble.DeviceManagerService;
import com.brivibex.elstat.utils.BluetoothUtils;
import com.brivibex.elstat.utils.WiFiUtils;

public class SavingModeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive( Context context, Intent intent ) {
        context.stopService(new Intent( context, DeviceManagerService.class ));
        WiFiUtils.setWifiEnabled( context, true);
        BluetoothUtils.setBluetoothEnabled(false);
    }
}
