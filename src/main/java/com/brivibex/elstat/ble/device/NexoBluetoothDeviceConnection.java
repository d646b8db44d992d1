/*
 * Wraps one GATT client link to a device and locates its command and notification characteristics.
 * Calls run in sequence: connect opens the link, discoverServices starts discovery,
 * findCharacteristics scans the discovered services, enableNotifications subscribes to the
 * notification characteristic, and writeData sends bytes to the command characteristic. GATT
 * operations are asynchronous, so their results arrive through the callback given to connect, not
 * through these methods. Failures surface as NexoBleError, mostly DEVICE_DISCONNECTED when a
 * needed handle is absent.
 */
package com.brivibex.elstat.ble.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.brivibex.elstat.ble.NexoBleError;

import java.util.UUID;

/**
 * A wrapper for a Bluetooth GATT connection to a Nexo device.
 */
public class NexoBluetoothDeviceConnection {

    private final BluetoothGatt gatt;
    private BluetoothGattCharacteristic notificationCharacteristic;
    private BluetoothGattCharacteristic commandCharacteristic;

    /**
     * Any exception while resolving the address or opening GATT becomes NOT_FOUND. autoConnect is
     * false, so Android attempts a direct connection instead of waiting in the background.
     */
    public static NexoBluetoothDeviceConnection connect(Context context, final String address, BluetoothAdapter adapter, BluetoothGattCallback callback) throws NexoBleError {
        try {
            BluetoothGatt gatt = adapter.getRemoteDevice(address).connectGatt(
                    context, false, callback);
            return new NexoBluetoothDeviceConnection(gatt);
        } catch (Exception ex) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);
        }
    }

    private NexoBluetoothDeviceConnection(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public synchronized void readRssi() throws NexoBleError {
        if (gatt == null) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        }
        gatt.readRemoteRssi();
    }

    public synchronized void close() {
        if (gatt != null) {
            gatt.close();
        }
    }

    public synchronized void discoverServices() throws NexoBleError {
        if (gatt == null) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        }
        gatt.discoverServices();
    }

    /**
     * Requires findCharacteristics to have succeeded first. Notifications are enabled locally,
     * then the enable value is written to the first descriptor so the device starts sending. That
     * write completes through the callback's onDescriptorWrite.
     */
    public synchronized void enableNotifications() throws NexoBleError {
        if (gatt == null || notificationCharacteristic == null || notificationCharacteristic.getDescriptors() == null || notificationCharacteristic.getDescriptors().size() == 0) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        }

        gatt.setCharacteristicNotification(notificationCharacteristic, true);

        BluetoothGattDescriptor descriptor = notificationCharacteristic.getDescriptors().get(0);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    public synchronized boolean hasDescriptor(UUID uuid) {
        if (notificationCharacteristic == null) return false;
        // Only the first descriptor of the notification characteristic is compared.
        return notificationCharacteristic.getDescriptors().get(0).getUuid().equals(uuid);
    }

    /**
     * Each flag turns on one check, so checkState(true, false) passes after connect even before
     * the characteristics are found.
     */
    public synchronized void checkState(boolean needsConnection, boolean needsCharacteristics) throws NexoBleError {
        if (needsConnection && gatt == null) throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        if (needsCharacteristics && notificationCharacteristic == null) throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
    }

    /**
     * Scans every service whose UUID string has the expected prefix, and a later matching
     * characteristic replaces an earlier one. Characteristics found by a previous call are kept.
     * The method returns true or throws NOT_FOUND, never false.
     */
    public synchronized boolean findCharacteristics() throws NexoBleError {
        if (gatt == null || gatt.getServices() == null) throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);
        for (BluetoothGattService service : gatt.getServices()) {
            if (!service.getUuid().toString().startsWith("00002222")) continue;
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic.getUuid().toString().startsWith("00000012")) {
                    notificationCharacteristic = characteristic;
                } else if (characteristic.getUuid().toString().startsWith("00000011")) {
                    commandCharacteristic = characteristic;
                }
            }
        }
        if (commandCharacteristic == null || notificationCharacteristic == null) throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);
        return true;
    }

    /**
     * Completion is reported through the callback's onCharacteristicWrite.
     */
    public void writeData(byte[] data) throws NexoBleError {
        if (commandCharacteristic == null || gatt == null) throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        commandCharacteristic.setValue(data);
        gatt.writeCharacteristic(commandCharacteristic);
    }

}
