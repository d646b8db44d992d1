/*
 * Declares the single batch-insert operation for MergedMultiPacketResponseRoom objects.
 */
package com.brivibex.elstat.room.dao;

import com.brivibex.elstat.room.entities.MergedMultiPacketResponseRoom;

import java.util.List;

public interface MergedMultiPacketResponseDao {

    void insertAll(List<MergedMultiPacketResponseRoom> mergedMultiPacketResponseRooms);
}
