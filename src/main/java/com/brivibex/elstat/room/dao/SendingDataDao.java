/*
 * Contract for writing a list of SendingDataRoom rows in one call.
 */
package com.brivibex.elstat.room.dao;

import com.brivibex.elstat.room.entities.SendingDataRoom;

import java.util.List;

public interface SendingDataDao {

    void insert(List<SendingDataRoom> data);
}
