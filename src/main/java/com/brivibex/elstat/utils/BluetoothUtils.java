/*
 * Reads and switches the default Bluetooth adapter. A device with no adapter counts as off, and
 * switch requests on it are ignored.
 */
package com.brivibex.elstat.utils;

import android.bluetooth.BluetoothAdapter;

public final class BluetoothUtils {

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static void setBluetoothEnabled(boolean isEnabled) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (isEnabled) {
                // enable and disable only start the change and their boolean result is dropped, so
                // isBluetoothEnabled may still report the old state right afterwards.
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        }
    }
}
