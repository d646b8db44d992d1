/*
 * Application class that logs its creation through the Controller singleton, starts Crashlytics
 * through Fabric, and counts how many of five main screen types are currently started. It also
 * registers a BatteryChargeReceiver for power connect and disconnect broadcasts. The counter moves
 * up in onActivityStarted and down in onActivityStopped, and hasStartedActivity reads it.
 */
package com.brivibex.elstat.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.brivibex.elstat.app.activity.ControllerHistoryActivity;
import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.app.activity.RepairActivity;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.oem.app.activity.ConfigToolMainActivity;
import com.brivibex.elstat.oem.app.scheduler.BatteryChargeReceiver;
import com.brivibex.elstat.retailer.app.RetailerMainActivity;

import io.fabric.sdk.android.Fabric;

public class ElstatApp extends MultiDexApplication {

    /**
     * Net count of started screens of the five tracked types. Each start adds one and the matching
     * stop removes one, so the count is zero when none of them is started.
     */
    private int startedActivityCount;

    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only these five types are counted, and instanceof also matches their subclasses.
            // Example: MainActivity starts (1), RepairActivity starts (2), MainActivity stops (1).
            if (activity instanceof MainActivity) {
                startedActivityCount++;
            } else if (activity instanceof ConfigToolMainActivity) {
                startedActivityCount++;
            } else if (activity instanceof ControllerHistoryActivity) {
                startedActivityCount++;
            } else if (activity instanceof RepairActivity) {
                startedActivityCount++;
            } else if (activity instanceof RetailerMainActivity) {
                startedActivityCount++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Uses the same type checks as onActivityStarted, so every counted start is undone by
            // exactly one decrement.
            if (activity instanceof MainActivity) {
                startedActivityCount--;
            } else if (activity instanceof ConfigToolMainActivity) {
                startedActivityCount--;
            } else if (activity instanceof ControllerHistoryActivity) {
                startedActivityCount--;
            } else if (activity instanceof RepairActivity) {
                startedActivityCount--;
            } else if (activity instanceof RetailerMainActivity) {
                startedActivityCount--;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    };

    @Override
    public void onCreate() {
        // The creation is logged through Controller.getInstance before super.onCreate() and before
        // Crashlytics is set up.
        Controller.getInstance(this).getLogController().logMessage(getClass()
                                                                            .getSimpleName(), "onCreate");

        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // Counting starts from here, so hasStartedActivity only reflects activities started after
        // onCreate.
        registerActivityLifecycleCallbacks(activityCallbacks);
        // Power connected/disconnected reach only receivers registered at run time (target 26+).
        IntentFilter power = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        power.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // The receiver is registered on the Application, so it is tied to the process rather than
        // to any one activity.
        registerReceiver(new BatteryChargeReceiver(), power);

    }

    /**
     * True while at least one tracked screen is between onStart and onStop.
     */
    public boolean hasStartedActivity() {
        return startedActivityCount > 0;
    }
}
