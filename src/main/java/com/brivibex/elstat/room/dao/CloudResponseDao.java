/*
 * Declares the single batch-insert operation for CloudResponseRoom objects.
 */
package com.brivibex.elstat.room.dao;

import com.brivibex.elstat.room.entities.CloudResponseRoom;

import java.util.List;

public interface CloudResponseDao {

    void insertAll(List<CloudResponseRoom> cloudResponseRoom);
}
