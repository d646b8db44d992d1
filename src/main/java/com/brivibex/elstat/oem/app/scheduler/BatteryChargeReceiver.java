/*
 * Reacts to charger changes. Plugging in schedules the saving-mode alarm for the current user, and
 * unplugging posts a device-unplugged event and cancels that alarm. Any other action is ignored.
 */
package com.brivibex.elstat.oem.app.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.request.Event;

public class BatteryChargeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            SavingModeAlarmScheduler.getInstance().schedule(context, Controller.getInstance(context).getConfigToolManager().getUserEmail());
        } else  if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            Controller.getInstance(context).getRequestManager().postEvent(Event.deviceUnplugged());
            SavingModeAlarmScheduler.getInstance().cancel(context);
        }
    }
}
