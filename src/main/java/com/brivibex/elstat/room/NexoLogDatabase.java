/*
 * Declares the Room database that stores diagnostic logs: UI traces, device operations, packets
 * sent and received over Bluetooth LE, connection state, device discovery and MAC changes, and
 * cloud calls and responses. Callers get each table's data access object through one abstract
 * accessor on an instance built by Room. The accessors carry no state of their own, and each one
 * returns the DAO for one kind of log record.
 */
package com.brivibex.elstat.room;

import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.dao.CloudCallDao;
import com.brivibex.elstat.room.dao.CloudConnectionErrorDao;
import com.brivibex.elstat.room.dao.CloudResponseDao;
import com.brivibex.elstat.room.dao.DeviceConnectionStateChangedDao;
import com.brivibex.elstat.room.dao.DeviceConnectionStateDao;
import com.brivibex.elstat.room.dao.DeviceOperationDao;
import com.brivibex.elstat.room.dao.MergedMultiPacketResponseDao;
import com.brivibex.elstat.room.dao.MissingPacketsInfoDao;
import com.brivibex.elstat.room.dao.MultiPacketInfoDao;
import com.brivibex.elstat.room.dao.NexoDeviceDiscoveredDao;
import com.brivibex.elstat.room.dao.NexoDeviceMacChangedDao;
import com.brivibex.elstat.room.dao.ReceivedPacketDao;
import com.brivibex.elstat.room.dao.ReceivedUnrequiredPacketDao;
import com.brivibex.elstat.room.dao.SendingDataDao;
import com.brivibex.elstat.room.dao.UITraceDao;

public abstract class NexoLogDatabase extends RoomDatabase
{
    /**
     * The database file name; it is public, static and non-final.
     */
    public static String databaseName = "nexo_db";

    public abstract UITraceDao uiTraceDao();

    public abstract DeviceOperationDao deviceOperationDao();

    public abstract SendingDataDao sendingDataDao();

    /**
     * The packet-level accessors that follow cover received packets, missing packet ranges,
     * multi-packet transfers and their merged responses, and packets that arrive unrequested.
     */
    public abstract ReceivedPacketDao receivedPacketDao();

    public abstract MissingPacketsInfoDao missingPacketsInfoDao();

    public abstract MultiPacketInfoDao multiPacketInfoDao();

    public abstract MergedMultiPacketResponseDao mergedMultiPacketResponseDao();

    public abstract ReceivedUnrequiredPacketDao receivedUnrequiredPacketDao();

    /**
     * Connection accessors: current connection state, state change events, discovered devices and
     * changes of a device's MAC address.
     */
    public abstract DeviceConnectionStateDao deviceConnectionStateDao();

    public abstract DeviceConnectionStateChangedDao deviceConnectionStateChangedDao();

    public abstract NexoDeviceDiscoveredDao nexoDeviceDiscoveredDao();

    public abstract NexoDeviceMacChangedDao nexoDeviceMacChangedDao();

    /**
     * Cloud accessors: outgoing calls, their responses and connection errors.
     */
    public abstract CloudCallDao cloudCallDao();

    public abstract CloudResponseDao cloudResponseDao();

    public abstract CloudConnectionErrorDao cloudConnectionErrorDao();
}
