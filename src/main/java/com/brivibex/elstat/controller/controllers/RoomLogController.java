/*
 * Records Bluetooth, device and cloud-call diagnostics in a Room database and exports that
 * database as a zip. The constructor builds the database and wraps it in a repository. Each log
 * method checks a config flag, writes a verbose logcat line, takes the time on the caller's thread
 * and queues an entity write on an executor, so the caller doesn't wait for the database. The
 * packet methods also post a BLE packet event to the request manager. The export methods zip the
 * database file into the app's external Downloads directory and report it through the request
 * system, and cleanUpOldLogs trims old rows.
 */
package com.brivibex.elstat.controller.controllers;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.DateFormatter;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.room.NexoLogDatabase;
import com.brivibex.elstat.room.entities.CloudCallRoom;
import com.brivibex.elstat.room.entities.CloudConnectionErrorRoom;
import com.brivibex.elstat.room.entities.CloudResponseRoom;
import com.brivibex.elstat.room.entities.DeviceConnectionStateChangedRoom;
import com.brivibex.elstat.room.entities.DeviceConnectionStateRoom;
import com.brivibex.elstat.room.entities.DeviceOperationRoom;
import com.brivibex.elstat.room.entities.MergedMultiPacketResponseRoom;
import com.brivibex.elstat.room.entities.MissingPacketsInfoRoom;
import com.brivibex.elstat.room.entities.MultiPacketInfoRoom;
import com.brivibex.elstat.room.entities.NexoDeviceDiscoveredRoom;
import com.brivibex.elstat.room.entities.NexoDeviceMacChangedRoom;
import com.brivibex.elstat.room.entities.ReceivedPacketRoom;
import com.brivibex.elstat.room.entities.ReceivedUnrequiredPacketRoom;
import com.brivibex.elstat.room.entities.SendingDataRoom;
import com.brivibex.elstat.room.entities.UITraceRoom;
import com.brivibex.elstat.room.repository.NexoDatabaseRepository;
import com.brivibex.elstat.utils.FileUtils;
import com.google.common.base.Strings;
import com.google.common.collect.Range;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

public class RoomLogController extends BasicController implements LogControllerApi {
    private static String TAG = "LogManager";
    /**
     * Shared by every queued write and by the export and cleanup tasks.
     */
    private NexoDatabaseRepository repository;

    public RoomLogController(Controller controller) {
        super(controller);
        // With the TRUNCATE journal mode, committed rows are kept in the main database file rather
        // than in a write-ahead log, so the one file the export methods zip holds them.
        NexoLogDatabase db = Room.databaseBuilder(getController().getContext(),
                NexoLogDatabase.class, NexoLogDatabase.databaseName)
                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                .build();
        repository = NexoDatabaseRepository.getInstance(db, getResources().getInteger(R.integer.CONFIG_UI_TRACE_LOG_DIFF_TIME));
    }

    @Override
    public void logBytes(byte[] bytes) {
        // When this flag is off, every Bluetooth-log method returns without logging, posting or
        // storing anything.
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            // The hex string is built on the caller's thread, so the queued write holds only the
            // string and never reads the byte array later.
            String data = bytesToHex(bytes);
            android.util.Log.v(TAG, "{ Sent data: " + data + " }");
            // false marks an outgoing packet; the methods for received packets post true.
            getController().getRequestManager().postEvent(Event.blePacket(false, data));
            // The time is taken before the handoff, so the stored timestamp is when the call was
            // made, not when the executor reaches the task.
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new SendingDataRoom(data, timeStamp));
                }
            });
        }
    }

    @Override
    public void logPacketWithFlags(int procedureId, int requestId, byte[] bytes, int insertIndex) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            String data = bytesToHex(bytes);
            android.util.Log.v(TAG, "{ Procedure code : " + procedureId + ", id: " + requestId + ", received data: " + data + ", insert index: " + insertIndex + " }");
            getController().getRequestManager().postEvent(Event.blePacket(true, data));
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new ReceivedPacketRoom(procedureId, requestId, data, insertIndex, timeStamp));
                }
            });
        }
    }

    @Override
    public void logPacket(int procedureId, int requestId, byte[] bytes) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            String data = bytesToHex(bytes);
            android.util.Log.v(TAG, "{ Procedure code : " + procedureId + ", id: " + requestId + ", received data: " + data + " }");
            getController().getRequestManager().postEvent(Event.blePacket(true, data));
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new ReceivedUnrequiredPacketRoom(procedureId, requestId, data, timeStamp));
                }
            });
        }
    }

    /**
     * Records how many packets of a multi-packet response have arrived against how many are
     * expected; unlike the packet methods it posts no event.
     */
    @Override
    public void logCounters(int procedureId, int requestId, int receivedPacketsNumber, int expectedPacketsNumber) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            android.util.Log.v(TAG, "{ Procedure code : " + procedureId + ", id: " + requestId + ", received packets number: " +
                    receivedPacketsNumber + ", total packets number: " +
                    expectedPacketsNumber + " }");
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The entity constructor takes requestId before procedureId, the reverse of
                    // this method's parameter order.
                    repository.enqueue(new MultiPacketInfoRoom(requestId, procedureId, receivedPacketsNumber, expectedPacketsNumber, timeStamp));
                }
            });
        }
    }

    @Override
    public void logRawData(byte[] bytes) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            final String data = bytesToHex(bytes);
            android.util.Log.v(TAG, "{ Merged response: " + data + " }");
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new MergedMultiPacketResponseRoom(data, timeStamp));
                }
            });
        }
    }

    @Override
    public void logDeviceMessage(final NexoIdentifier identifier, final String deviceAddress) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            android.util.Log.v(TAG, "{ Identifier serial number: " + identifier.getSerialNumber() +
                    ", MAC address: " + deviceAddress + " }");
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new NexoDeviceDiscoveredRoom(identifier.getSerialNumber(), deviceAddress, timeStamp));
                }
            });
        }
    }

    @Override
    public void logDeviceDetail(final NexoIdentifier identifier, final String newMacAddress, final String oldMacAddress) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            android.util.Log.v(TAG, "{ Identifier serial number: " + identifier.getSerialNumber() +
                    ", old MAC address: " + oldMacAddress +
                    ", new MAC address: " + newMacAddress + " }");
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The entity takes the old address before the new one, while this method's
                    // parameters list the new one first.
                    repository.enqueue(new NexoDeviceMacChangedRoom(identifier.getSerialNumber(), oldMacAddress, newMacAddress, timeStamp));
                }
            });
        }
    }

    @Override
    public void logDeviceOperation(final NexoIdentifier identifier,
                                   final NexoDeviceInfo deviceInfo,
                                   final NexoDeviceOperation deviceOperation,
                                   final OperationCause operationCause) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            // A device without a MAC address is logged with an empty string, both here and in the
            // stored entity.
            android.util.Log.v(TAG, "{ " +
                    "Identifier serial number: " + identifier.getSerialNumber() +
                    ", device info: " + (deviceInfo.getMacAddress() != null ? deviceInfo.getMacAddress().getLastKnownValue() : "") +
                    ", device operation: " + deviceOperation +
                    ", operation cause: " + operationCause +
                    " }");
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new DeviceOperationRoom(identifier.getSerialNumber(),
                                                               deviceInfo.getMacAddress() != null ? deviceInfo.getMacAddress().getLastKnownValue() : "",
                                                               deviceOperation,
                                                               operationCause,
                                                               timeStamp));
                }
            });
        }
    }

    @Override
    public void logDeviceState(NexoIdentifier identifier, NexoDeviceInfo.NexoDeviceState state) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            android.util.Log.v(TAG, "{ Identifier serial number: " + identifier.getSerialNumber() + ", device state: " + state + " }");
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new DeviceConnectionStateRoom(identifier.getSerialNumber(), state, timeStamp));
                }
            });
        }
    }

    @Override
    public void logDeviceConnection(final BluetoothDevice device, final int connectionErrorCode, final int connectionState) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            android.util.Log.v(TAG, "{ Device name: " + device.getName() + ", device address: " + device.getAddress() + ", connection state: " + getConnectionStateName(connectionState)
                    + ", status: " + connectionErrorCode + " }");
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new DeviceConnectionStateChangedRoom(device.getName(), device.getAddress(),
                            getConnectionStateName(connectionState), connectionErrorCode, timeStamp));
                }
            });
        }
    }

    @Override
    public void logMessage(final String url, final String callGroup) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            android.util.Log.v(TAG, "{ URL: " + url + ", call group: " + callGroup + " }");
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new CloudCallRoom(url, callGroup, timeStamp));
                }
            });
        }
    }

    @Override
    public void logMessageWithCode(final String url, final int code, final String callGroup) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            android.util.Log.v(TAG, "{ URL: " + url + ", code: " + code + ", call group: " + callGroup + " }");
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new CloudResponseRoom(url, code, callGroup, timeStamp));
                }
            });
        }
    }

    @Override
    public void logWarning(final String url, final String callGroup) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            android.util.Log.v(TAG, "{ URL: " + url + ", call group: " + callGroup + " }");
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new CloudConnectionErrorRoom(url, callGroup, timeStamp));
                }
            });
        }
    }

    @Override
    public void logRanges(final List<Range<Integer>> ranges) {
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_BLUETOOTH_LOG)) {
            android.util.Log.v(TAG, "{ Missing ranges: " + ranges.toString() + " }");
            Long timeStamp = System.currentTimeMillis();
            getController().getRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new MissingPacketsInfoRoom(ranges.toString(), timeStamp));
                }
            });
        }
    }

    @Override
    public int exportLogForEmail() {
        final Requests.BleLogForEmailRequest request = getController().getRequestManager().createRequest(Requests.BleLogForEmailRequest.class);

        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                send(request);

                try {
                    File zipped = FileUtils.zipFile(repository.getDatabasePath(),
                            getResources().getString(R.string.DB_LOG_FILE_NAME_STUB, DateFormatter.compactDateTimeFormat.format(new Date())),
                            getController().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                            getResources().getString(R.string.LOG_FILE_TEMPORARY_DIRECTORY));
                    MediaScannerConnection.scanFile(getController().getContext(), new String[]{zipped.toString()}, null, null);

                    sendQueued(request, Uri.fromFile(zipped), getController().getCredentialsController().getSync().getUser().getEmail());
                } catch (RequestError e) {
                    sendError(request, e);
                }
            }
        });

        return request.getRequestId();
    }

    /**
     * Same export as exportLogForEmail, but without the temporary subdirectory. The result is reported as
     * the parent directory name plus the file name, not as a full path or Uri.
     */
    @Override
    public int saveLogOnDisk() {
        final Requests.SaveBleLogOnDiskRequest request = getController().getRequestManager().createRequest(Requests.SaveBleLogOnDiskRequest.class);

        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                send(request);

                try {
                    File zipped = FileUtils.zipFile(repository.getDatabasePath(),
                            getResources().getString(R.string.DB_LOG_FILE_NAME_STUB, DateFormatter.compactDateTimeFormat.format(new Date())),
                            getController().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                            null);
                    MediaScannerConnection.scanFile(getController().getContext(), new String[]{zipped.toString()}, null, null);

                    // Reported as a short relative path made of the parent folder name, a slash
                    // and the zip file name.
                    sendQueued(request, zipped.getParentFile().getName() + "/" + zipped.getName());
                } catch (RequestError e) {
                    sendError(request, e);
                }
            }
        });

        return request.getRequestId();
    }

    // Hex string with a space after every four bytes
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for (int j = 0; j < bytes.length; j++) {
            // Each byte is masked to the range 0 to 255 and padded to two lowercase hex digits, so
            // a byte of -1 gives ff and a byte of 5 gives 05.
            sb.append(Strings.padStart(Integer.toHexString(bytes[j] & 0xFF), 2, '0'));

            // A space follows every fourth byte except the last one. Eight bytes 01 to 08 give
            // 01020304 05060708, exactly four bytes give no space, and an empty array gives an
            // empty string.
            if (j > 0 && (j + 1) % 4 == 0 && j < bytes.length - 1) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    /**
     * Maps a GATT connection state to a display string. Any value other than connected, connecting
     * or disconnecting, including unknown values, gives the disconnected text.
     */
    private String getConnectionStateName(int state) {
        if (state == BluetoothGatt.STATE_CONNECTED) {
            return getResources().getString(R.string.log_bluetooth_connection_state_connected);
        } else if (state == BluetoothGatt.STATE_CONNECTING) {
            return getResources().getString(R.string.log_bluetooth_connection_state_connecting);
        } else if (state == BluetoothGatt.STATE_DISCONNECTING) {
            return getResources().getString(R.string.log_bluetooth_connection_state_disconnecting);
        } else {
            return getResources().getString(R.string.log_bluetooth_connection_state_disconnected);
        }

    }

    /**
     * The caller chooses the executor. The task asks the repository to delete rows older than the
     * configured age limit, then deletes the signed-in user's log cache.
     */
    public void cleanUpOldLogs(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                repository.deleteOlderThan(getResources().getInteger(R.integer.ROOM_MAX_DATE_DIFF));
                getController().getCacheManager().getLogCache(getController().getCredentialsController().getSync().getUser().getEmail()).delete();
            }
        });
    }

    @Override
    public void logUiTrace(final String className, final String methodName) {
        // Gated by the UI trace flag rather than the Bluetooth flag, so UI traces are stored even
        // when Bluetooth logging is off. The write is queued on the config executor, not the
        // request executor.
        if (getResources().getBoolean(R.bool.CONFIG_ENABLE_UI_TRACE_LOG)) {
            final Long timestamp = System.currentTimeMillis();
            getController().getConfigRequestExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    repository.enqueue(new UITraceRoom(timestamp, className, methodName, ""));
                }
            });
        }
    }
}
