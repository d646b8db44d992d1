/*
 * Declares the single batch-insert operation for NexoDeviceMacChangedRoom objects, taking a list.
 */
package com.brivibex.elstat.room.dao;

import com.brivibex.elstat.room.entities.NexoDeviceMacChangedRoom;

import java.util.List;

public interface NexoDeviceMacChangedDao {

    void insertAll(List<NexoDeviceMacChangedRoom> nexoDeviceMacChangedRooms);
}
