/*
 * Declares the single batch-insert operation for DeviceConnectionStateRoom objects.
 */
package com.brivibex.elstat.room.dao;

import com.brivibex.elstat.room.entities.DeviceConnectionStateRoom;

import java.util.List;

public interface DeviceConnectionStateDao {

    void insertAll(List<DeviceConnectionStateRoom> deviceConnectionStateRooms);
}
