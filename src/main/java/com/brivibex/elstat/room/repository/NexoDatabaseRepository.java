/*
 * Buffers log entity objects in memory, grouped by their runtime class, and writes them to Room
 * tables in batches. enqueue adds an object under the pending lock and, if no flush is
 * outstanding, schedules one on a single-thread scheduled executor after delayMs, so objects
 * enqueued during that delay join the same batch. flush runs on the executor thread and hands the
 * whole map to saveRecords, which sends each class's list to its DAO; then flush clears the map
 * and resets flushFuture. deleteOlderThan works apart from the buffer: it lists the user tables
 * from sqlite_master and deletes rows whose date is older than the given number of days.
 */
package com.brivibex.elstat.room.repository;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NexoDatabaseRepository {

    /**
     * Created by the first getInstance call and shared by every later caller.
     */
    private static NexoDatabaseRepository instance;

    /**
     * Holds the objects queued since the last flush, keyed by exact runtime class. It is guarded
     * by synchronizing on itself, and flushFuture is read and written only while that lock is
     * held.
     */
    private final Map<Class, List<Object>> pending;
    private final NexoLogDatabase database;
    private final Integer delayMs;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Non-null and not done while a flush is waiting, which stops scheduleFlush from queuing a
     * second one.
     */
    private ScheduledFuture<?> flushFuture;

    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    /**
     * Only the first call's database and delayMs are used; later calls return the existing
     * instance and ignore their arguments.
     */
    public static NexoDatabaseRepository getInstance(final NexoLogDatabase database, final Integer delayMs) {
        if(instance == null) {
            instance = new NexoDatabaseRepository(database, delayMs);
        }

        return instance;
    }

    private NexoDatabaseRepository(final NexoLogDatabase database, final Integer delayMs) {
        this.database = database;
        this.pending = new HashMap<>();
        this.delayMs = delayMs;
    }

    public String getDatabasePath() {
        return database.getOpenHelper().getReadableDatabase().getPath();
    }

    /**
     * Grouping uses the exact runtime class and saveRecords compares keys with equals, so only
     * objects whose class is exactly one of the listed entity classes reach a table.
     */
    public void enqueue(Object obj) {
        synchronized (pending) {
            if(pending.get(obj.getClass()) != null) {
                pending.get(obj.getClass()).add(obj);
            } else {
                pending.put(obj.getClass(), new LinkedList<>());
                pending.get(obj.getClass()).add(obj);
            }

            // Called inside the lock, so checking flushFuture cannot interleave with flush
            // resetting it.
            scheduleFlush();
        }
    }

    private void scheduleFlush() {
        // Example with delayMs 500: an enqueue at 0 ms schedules a flush for 500 ms, and enqueues
        // at 100 and 300 ms find the future pending and only add to the map. After flush sets the
        // future to null, the next enqueue schedules a new one.
        if((flushFuture == null || flushFuture.isDone()) && !pending.isEmpty()) {
            flushFuture = executor.schedule(flushTask, delayMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Holds the lock for the whole write, so enqueue callers block until the inserts finish.
     */
    private void flush() {
        synchronized (pending) {
            if(!pending.isEmpty()) {
                // If saveRecords throws, the clear and the reset are skipped. The future then
                // counts as done, so the next enqueue schedules a retry with the same objects
                // still queued.
                saveRecords(pending);
                pending.clear();
            }
            flushFuture = null;
        }
    }

    /**
     * Unchecked casts through List<?> rely on enqueue having grouped objects by class. The last
     * four DAOs are called with insert rather than insertAll, and a class matching no branch is
     * counted but not written.
     */
    private void saveRecords(final Map<Class, List<Object>> map) {
        int count = 0;

        for(Class key : map.keySet()) {
            if(map.get(key) != null) {
                count = count + map.get(key).size();
                if(key.equals(CloudCallRoom.class)) {
                    database.cloudCallDao().insertAll((List<CloudCallRoom>) (List<?>) map.get(key));
                } else if(key.equals(CloudConnectionErrorRoom.class)) {
                    database.cloudConnectionErrorDao().insertAll((List<CloudConnectionErrorRoom>) (List<?>) map.get(key));
                } else if(key.equals(CloudResponseRoom.class)) {
                    database.cloudResponseDao().insertAll((List<CloudResponseRoom>) (List<?>) map.get(key));
                } else if(key.equals(DeviceConnectionStateChangedRoom.class)) {
                    database.deviceConnectionStateChangedDao().insertAll((List<DeviceConnectionStateChangedRoom>) (List<?>) map.get(key));
                } else if(key.equals(DeviceConnectionStateRoom.class)) {
                    database.deviceConnectionStateDao().insertAll((List<DeviceConnectionStateRoom>) (List<?>) map.get(key));
                } else if(key.equals(DeviceOperationRoom.class)) {
                    database.deviceOperationDao().insertAll((List<DeviceOperationRoom>) (List<?>) map.get(key));
                } else if(key.equals(MergedMultiPacketResponseRoom.class)) {
                    database.mergedMultiPacketResponseDao().insertAll((List<MergedMultiPacketResponseRoom>) (List<?>) map.get(key));
                } else if(key.equals(MissingPacketsInfoRoom.class)) {
                    database.missingPacketsInfoDao().insertAll((List<MissingPacketsInfoRoom>) (List<?>) map.get(key));
                } else if(key.equals(MultiPacketInfoRoom.class)) {
                    database.multiPacketInfoDao().insertAll((List<MultiPacketInfoRoom>) (List<?>) map.get(key));
                } else if(key.equals(NexoDeviceDiscoveredRoom.class)) {
                    database.nexoDeviceDiscoveredDao().insertAll((List<NexoDeviceDiscoveredRoom>) (List<?>) map.get(key));
                } else if(key.equals(NexoDeviceMacChangedRoom.class)) {
                    database.nexoDeviceMacChangedDao().insertAll((List<NexoDeviceMacChangedRoom>) (List<?>) map.get(key));
                } else if(key.equals(ReceivedPacketRoom.class)) {
                    database.receivedPacketDao().insert((List<ReceivedPacketRoom>) (List<?>) map.get(key));
                } else if(key.equals(ReceivedUnrequiredPacketRoom.class)) {
                    database.receivedUnrequiredPacketDao().insert((List<ReceivedUnrequiredPacketRoom>) (List<?>) map.get(key));
                } else if(key.equals(SendingDataRoom.class)) {
                    database.sendingDataDao().insert((List<SendingDataRoom>) (List<?>) map.get(key));
                } else if(key.equals(UITraceRoom.class)) {
                    database.uiTraceDao().insert((List<UITraceRoom>) (List<?>) map.get(key));
                }
            }
        }

        // The count includes objects of unmatched classes, so it can exceed the rows inserted.
        Log.v("LogManager", "Saving " + count + " records to database");
    }

    /**
     * JULIANDAY() with no argument is the current time, so the difference is in days. For example,
     * days 7 removes rows whose date is more than seven days old. A table without a date column
     * makes execSQL throw SQLException, which is printed, and the loop goes on to the next table.
     */
    public void deleteOlderThan(final int days) {
        // Skips the Android locale table, Room's schema table and SQLite's autoincrement table,
        // none of which hold dated rows.
        String tableQuery =
            "SELECT name FROM sqlite_master " +
            "WHERE type='table' and " +
            "name != 'android_metadata' and " +
            "name != 'room_master_table' and " +
            "name != 'sqlite_sequence'";

        Cursor cursor = database.query(tableQuery, null);

        // The names are collected first so the cursor can be closed before any delete runs.
        List<String> tableNames = new LinkedList<>();

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                tableNames.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();

        for(String tableName : tableNames) {
            try {
                database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM " + tableName + " WHERE JULIANDAY() - JULIANDAY(date) > " + days);
            } catch(SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
