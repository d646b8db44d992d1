/*
 * Declares the single batch-insert operation for CloudConnectionErrorRoom objects.
 */
package com.brivibex.elstat.room.dao;

import com.brivibex.elstat.room.entities.CloudConnectionErrorRoom;

import java.util.List;

public interface CloudConnectionErrorDao {

    void insertAll(List<CloudConnectionErrorRoom> cloudConnectionErrorRoom);
}
