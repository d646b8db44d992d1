// A stand-in for a Nexo controller device: a GATT peer under Robolectric's Bluetooth shadows.
package com.brivibex.elstat.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds a controller's own state and answers the procedures written to its command
 * characteristic with notifications on its notify characteristic. Several may be present at once;
 * each advertises its name "NEXO000" + serial while the app scans.
 *
 * Wire format: a request's first packet is [proc][seq][len u16 BE = data+2][data], continuation
 * packets [FF|FE][seq][idx u16 BE][data]. Every packet but the last is acknowledged at once
 * ([proc][seq][3 0][1]); the last one gets the answer: [proc][seq][size u16 LE][data] when
 * data+2 <= 16 bytes, else 16-byte chunks [proc][seq][size]..., [FF][proc][seq][idx]...,
 * [FE][proc][seq][idx]... of data plus two trailing bytes.
 */
public class ControllerStandIn {
    public static final UUID SERVICE = UUID.fromString("00002222-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("00000011-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("00000012-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String[] RELAYS = {"light", "compressor", "fan", "heater", "buzzer"};
    private static final int[] RELAY_GET = {0x15, 0x13, 0x14, 0x1E, 0x2B};
    private static final int[] RELAY_SET = {0x18, 0x16, 0x17, 0x1F, 0x2A};
    private static final List<ControllerStandIn> PRESENT = new CopyOnWriteArrayList<>();
    private static Thread advertiser;

    // The controller's own state.
    public final String serial;
    public final String mac;
    public int rssi = -60;
    public String firmwareVersion = "D18";
    public int statusWord = 500;
    /** Parameter id -> {value, default, min, max, configuration, visible}. */
    public final Map<Integer, int[]> parameters = new TreeMap<>();
    public int appTemp = 45, evapTemp = -20, condTemp = 300;
    public boolean doorOpen, motion = true;
    public final boolean[] relays = new boolean[RELAYS.length];
    /** Event log entries {code, period}. */
    public final List<int[]> events = new ArrayList<>();
    /** One stored history record per procedure: 0x50 app temperature (raw 345 = 4.5 C), 0x52 HT, 0x53 evaporator, 0x54/0x55 hourly counts. */
    public final Map<Integer, byte[]> records = new TreeMap<>();
    public final Map<Integer, Integer> pointers = new TreeMap<>();
    public byte[] dataBlock = new byte[40];
    public final byte[] assetData = filled(32);
    public final byte[] beaconData = filled(32);
    public byte serviceFlags;
    public int bluetoothExpiry = 3600;
    public byte[] nodeState = {0, 0, 100, 1};
    /** Firmware page number -> bytes received; applyArgument is the argument of the last apply (-1 none). */
    public final Map<Integer, byte[]> firmwarePages = new TreeMap<>();
    public int applyArgument = -1;
    /** Every complete request received: procedure id then its data. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();

    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private final BluetoothGattCharacteristic notify;
    private final BluetoothGattService service;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private int requestProc, requestSeq, requestLength;

    /** serial: type prefix + "0" + 7 chars, e.g. "NA01234567" (NA CMS_100, NZ CMS_200, NN node). */
    public ControllerStandIn(String serial) {
        this.serial = serial;
        this.mac = String.format("00:11:22:33:%02X:%02X", serial.hashCode() & 0xFF, (serial.hashCode() >> 8) & 0xFF);
        for (int id = 1; id <= 40; id++) {
            parameters.put(id, new int[]{20 + id, 20 + id, 0, 200, 0, 1});
        }
        events.add(new int[]{1, statusWord - 10});
        records.put(0x50, u16le(345));
        records.put(0x52, new byte[]{40});
        records.put(0x53, new byte[]{60});
        records.put(0x54, new byte[]{2});
        records.put(0x55, u16le(3));
        Arrays.fill(dataBlock, (byte) 0x11);
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name());
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                connect(newGatt);
            }
        });
    }

    public String name() {
        return serial.startsWith("NB") ? null : "NEXO000" + serial; // a Nexo beacon ("NB" + 3-digit major + 5-digit minor) advertises no name
    }

    /** Asset data as a FULL_OEM commissioning leaves it: the asset id, then marker 38 and the customer id. */
    public ControllerStandIn commissionedFullOem(String assetId, int customerId) {
        Arrays.fill(assetData, (byte) 0);
        System.arraycopy(assetId.getBytes(), 0, assetData, 0, assetId.length());
        assetData[16] = (byte) 0xFF;
        assetData[17] = 38;
        assetData[18] = 64;
        assetData[19] = (byte) (64 + customerId);
        return this;
    }

    /** Switches the adapter on and advertises this controller to every LE scan until removed. */
    public ControllerStandIn makeDiscoverable() {
        shadowOf(adapter()).setEnabled(true);
        PRESENT.add(this);
        synchronized (PRESENT) {
            if (advertiser == null || !advertiser.isAlive()) {
                advertiser = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                for (ControllerStandIn standIn : PRESENT) {
                                    for (BluetoothAdapter.LeScanCallback callback : scanCallbacks()) {
                                        callback.onLeScan(standIn.device, standIn.rssi, standIn.scanRecord());
                                    }
                                }
                            } catch (RuntimeException e) {
                                // a scan callback that fails in the app is its own fault; the next round advertises again
                                e.printStackTrace();
                            }
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }, "controller-stand-in-advertiser");
                advertiser.setDaemon(true);
                advertiser.start();
            }
        }
        return this;
    }

    public void remove() {
        PRESENT.remove(this);
    }

    /** Removes every stand-in (call after each test). */
    public static void removeAll() {
        PRESENT.clear();
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    public int parameter(int id) {
        return parameters.get(id)[0];
    }

    /** The data of the last received request for a procedure, or null. */
    public byte[] lastRequest(int procedure) {
        byte[] found = null;
        for (byte[] r : received) {
            if ((r[0] & 0xFF) == procedure) {
                found = Arrays.copyOfRange(r, 1, r.length);
            }
        }
        return found;
    }

    public boolean relay(String name) {
        return relays[Arrays.asList(RELAYS).indexOf(name)];
    }

    /** The app's LE scan callbacks now; the app adds and removes them on its own threads while this copies. */
    private static List<BluetoothAdapter.LeScanCallback> scanCallbacks() {
        while (true) {
            try {
                return new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks());
            } catch (ConcurrentModificationException e) {
                Thread.yield();
            }
        }
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private byte[] scanRecord() {
        if (serial.startsWith("NB")) { // iBeacon advertisement: Nexo beacon UUID, major, minor, tx power
            ByteBuffer beacon = ByteBuffer.allocate(27).put(new byte[]{26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
            beacon.put(new byte[]{0x6e, 0x65, 0x78, 0x6f, 0x2e, 0x42, 0x65, 0x61, 0x63, 0x6f, 0x6e, 0x49, 0x44, 0x30, 0x30, 0x01});
            return beacon.putShort(Short.parseShort(serial.substring(2, 5))).putShort(Short.parseShort(serial.substring(5))).put((byte) -59).array();
        }
        byte[] name = name().getBytes();
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        return record;
    }

    private void connect(BluetoothGatt newGatt) {
        gatt = newGatt;
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setRssi(rssi);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
                app.onReadRemoteRssi(g, value, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] packet = characteristic.getValue().clone();
                app.onCharacteristicWrite(g, characteristic, status);
                byte[] answer = onPacket(packet);
                if (answer != null) {
                    sendAnswer(app, answer);
                }
            }
        });
        shadowOf(gatt).notifyConnection(mac);
    }

    private synchronized byte[] onPacket(byte[] packet) {
        int type = packet[0] & 0xFF;
        if (type != 0xFF && type != 0xFE) {
            request.reset();
            requestProc = type;
            requestLength = (((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF)) - 2;
        }
        requestSeq = packet[1] & 0xFF;
        int take = Math.min(Math.min(requestLength - request.size(), 16), packet.length - 4);
        request.write(packet, 4, Math.max(take, 0));
        if (request.size() < requestLength) {
            return frame(new byte[]{1});
        }
        byte[] data = request.toByteArray();
        byte[] entry = new byte[data.length + 1];
        entry[0] = (byte) requestProc;
        System.arraycopy(data, 0, entry, 1, data.length);
        received.add(entry);
        byte[] answer = answer(requestProc, data);
        return answer == null ? null : frame(answer);
    }

    /** The answer data of one procedure, from and onto this controller's state. */
    private byte[] answer(int proc, byte[] in) {
        for (int i = 0; i < RELAYS.length; i++) {
            if (proc == RELAY_GET[i]) return new byte[]{(byte) (relays[i] ? 1 : 0)};
            if (proc == RELAY_SET[i]) {
                relays[i] = in[0] == 1;
                return new byte[]{1};
            }
        }
        if (proc >= 100) {
            firmwarePages.put(proc - 100, in);
            return new byte[]{1};
        }
        switch (proc) {
            case 0x02: return firmwareVersion.getBytes();
            case 0x04: return u16le(statusWord);
            case 0x0F: return new byte[]{1};
            case 0x10: return new byte[]{0, 0, 0, 0, 0, 7, 0, 0, 3};
            case 0x12: {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int[] event : events) {
                    out.write(event[0]);
                    out.write(event[1] >> 8);
                    out.write(event[1]);
                }
                return out.toByteArray();
            }
            case 0x19: return dataBlock;
            case 0x1A: {
                int[] p = parameters.get(in[0] & 0xFF);
                if (p == null) return new byte[]{(byte) 0xF0};
                return new byte[]{(byte) p[0], (byte) p[1], (byte) p[2], (byte) p[3], (byte) p[4], (byte) p[5], 'P', (byte) ('0' + (in[0] & 0xFF) / 10), (byte) ('0' + (in[0] & 0xFF) % 10)};
            }
            case 0x1B:
                parameters.get(in[0] & 0xFF)[0] = in[1] & 0xFF;
                return new byte[]{in[0]};
            case 35: return in.length > 2 ? page(assetData, in) : assetData;
            case 44: return in.length > 2 ? page(beaconData, in) : beaconData;
            case 45:
                if (in.length > 2) serviceFlags = in[2];
                return new byte[]{serviceFlags};
            case 46:
                if (in.length > 2) bluetoothExpiry = ((in[2] & 0xFF) << 8) | (in[3] & 0xFF);
                return u16le(bluetoothExpiry);
            case 38: return new byte[]{1};
            case 39: {
                byte[] s = new byte[10];
                System.arraycopy(u16le(appTemp), 0, s, 0, 2);
                System.arraycopy(u16le(evapTemp), 0, s, 2, 2);
                System.arraycopy(u16le(condTemp), 0, s, 4, 2);
                s[8] = (byte) (doorOpen ? 0 : 1);
                s[9] = (byte) (motion ? 1 : 0);
                return s;
            }
            case 40: {
                Integer value = pointers.get(in[0] & 0xFF);
                return u16le(value == null ? 0 : value);
            }
            case 41:
                pointers.put(in[0] & 0xFF, ((in[1] & 0xFF) << 8) | (in[2] & 0xFF));
                return new byte[]{1};
            case 95: return nodeState;
            case 98:
                applyArgument = in[0] & 0xFF;
                return null;
            case 0x50: case 0x52: case 0x53: case 0x54: case 0x55: {
                int count = ((in[2] & 0xFF) << 8) | (in[3] & 0xFF);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 0; i < count; i++) {
                    out.write(records.get(proc), 0, records.get(proc).length);
                }
                return out.toByteArray();
            }
            default: return new byte[]{(byte) 0xF0};
        }
    }

    private static byte[] page(byte[] store, byte[] in) {
        int size = in.length - 2;
        int from = (in[0] & 0xFF) * size;
        System.arraycopy(in, 2, store, from, Math.max(0, Math.min(size, store.length - from)));
        return new byte[]{1};
    }

    private byte[] frame(byte[] data) {
        byte[] out = new byte[data.length + 4];
        out[0] = (byte) requestProc;
        out[1] = (byte) requestSeq;
        out[2] = (byte) (data.length + 2);
        out[3] = (byte) ((data.length + 2) >> 8);
        System.arraycopy(data, 0, out, 4, data.length);
        return out;
    }

    private void sendAnswer(BluetoothGattCallback app, byte[] framed) {
        int size = (framed[2] & 0xFF) | ((framed[3] & 0xFF) << 8);
        if (size <= 16) {
            notify(app, framed);
            return;
        }
        byte[] payload = Arrays.copyOf(Arrays.copyOfRange(framed, 4, framed.length), size);
        int packets = (size + 15) / 16;
        for (int i = 0; i < packets; i++) {
            byte[] chunk = Arrays.copyOfRange(payload, i * 16, Math.min(size, (i + 1) * 16));
            byte[] packet = new byte[chunk.length + 4];
            if (i == 0) {
                System.arraycopy(framed, 0, packet, 0, 4);
            } else {
                packet[0] = (byte) (i == packets - 1 ? 0xFE : 0xFF);
                packet[1] = (byte) requestProc;
                packet[2] = (byte) requestSeq;
                packet[3] = (byte) i;
            }
            System.arraycopy(chunk, 0, packet, 4, chunk.length);
            notify(app, packet);
        }
    }

    private void notify(BluetoothGattCallback app, byte[] packet) {
        synchronized (notify) {
            notify.setValue(packet);
            // Each packet reaches the app's onCharacteristicChanged whether or not the app has
            // written the CCCD descriptor or called setCharacteristicNotification. A real GATT
            // peer sends notifications only after its CCCD has been written, and Android passes
            // them on only after setCharacteristicNotification.
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    private static byte[] u16le(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    private static byte[] filled(int size) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) 0xFF);
        return bytes;
    }
}
