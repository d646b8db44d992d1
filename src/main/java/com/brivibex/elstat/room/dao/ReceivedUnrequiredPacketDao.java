/*
 * Contract for storing a list of ReceivedUnrequiredPacketRoom rows in a single call.
 */
package com.brivibex.elstat.room.dao;

import com.brivibex.elstat.room.entities.ReceivedUnrequiredPacketRoom;

import java.util.List;

public interface ReceivedUnrequiredPacketDao {

    void insert(List<ReceivedUnrequiredPacketRoom> packet);
}
