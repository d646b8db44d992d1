/*
 * Reports whether the process-wide lifecycle tracked by ProcessLifecycleOwner is at least RESUMED,
 * meaning an activity of the app is in the foreground.
 */
package com.brivibex.elstat.utils;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ProcessLifecycleOwner;

public final class LifecycleUtils {

    public static boolean isAppResumed() {
        return ProcessLifecycleOwner.get()
                .getLifecycle()
                .getCurrentState()
                .isAtLeast(Lifecycle.State.RESUMED);
    }
}
