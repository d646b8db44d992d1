/*
 * Thin wrappers over WifiManager and ConnectivityManager: whether the Wi-Fi radio is on, switching
 * it, whether a Wi-Fi network is connected, and whether the current connection's frequency is
 * above 5000 MHz. WifiManager is always taken from the application context.
 */
package com.brivibex.elstat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public final class WiFiUtils {

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager counts as disabled.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean isEnabled) {
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // The boolean result of setWifiEnabled is not checked, so callers cannot tell here
            // whether the state changed.
            wifiManager.setWifiEnabled(isEnabled);
        }
    }

    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks specifically for the Wi-Fi network type rather than whichever network is active.
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }

    public static boolean isConnectedOn5GHz(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getConnectionInfo() == null) {
            return false;
        }
        // getFrequency reports MHz. For example, 5180 gives true, 2437 gives false, and exactly
        // 5000 gives false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && wifiManager.getConnectionInfo().getFrequency() > 5000;
    }
}
