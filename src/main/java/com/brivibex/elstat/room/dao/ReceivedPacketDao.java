/*
 * Contract for storing a batch of ReceivedPacketRoom rows in one call.
 */
package com.brivibex.elstat.room.dao;

import com.brivibex.elstat.room.entities.ReceivedPacketRoom;

import java.util.List;

public interface ReceivedPacketDao {

    void insert(List<ReceivedPacketRoom> packet);
}
