/*
 * Persists batches of ReceivedPacketRoom entities into the ReceivedPacket table. The constructor
 * prepares a single insertion adapter whose bind step copies seven entity values into seven
 * placeholders in column order. insert hands the caller's list to that adapter inside one
 * transaction, so the batch is stored entirely or not at all.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.ReceivedPacketRoom;

import java.util.List;

public class ReceivedPacketDao_Impl implements ReceivedPacketDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfReceivedPacketRoom;

  public ReceivedPacketDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceivedPacketRoom = new EntityInsertionAdapter<ReceivedPacketRoom>(__db) {
      @Override
      public String createQuery() {
        // packetId is column 1 and the int id is column 2; this order must match the indexes used
        // in bind.
        return "INSERT OR ABORT INTO `ReceivedPacket`(`packetId`,`id`,`procedureCode`,`data`,`insertIndex`,`logTime`,`date`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceivedPacketRoom value) {
        // Only packetId, data, logTime and date are checked for null. id, procedureCode and
        // insertIndex are primitive ints on the entity, so they are always bound as numbers.
        if (value.getPacketId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPacketId());
        }
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getProcedureCode());
        if (value.getData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getData());
        }
        stmt.bindLong(5, value.getInsertIndex());
        if (value.getLogTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getLogTime());
        }
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
      }
    };
  }

  @Override
  public void insert(List<ReceivedPacketRoom> packet) {
    // The list is written inside the transaction; success is marked only if the whole list was written without
    // an exception.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReceivedPacketRoom.insert(packet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
