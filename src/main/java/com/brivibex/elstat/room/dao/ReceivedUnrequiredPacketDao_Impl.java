/*
 * Stores batches of ReceivedUnrequiredPacketRoom entities in the ReceivedUnrequiredPacket table.
 * It follows the same steps as the received-packet DAO but writes six columns, with no
 * insertIndex. The constructor prepares the adapter once, and each insert call binds and executes
 * it for every list element within one transaction.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.ReceivedUnrequiredPacketRoom;

import java.util.List;

public class ReceivedUnrequiredPacketDao_Impl implements ReceivedUnrequiredPacketDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfReceivedUnrequiredPacketRoom;

  public ReceivedUnrequiredPacketDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceivedUnrequiredPacketRoom = new EntityInsertionAdapter<ReceivedUnrequiredPacketRoom>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions follow this column list: packetId 1, id 2, procedureCode 3, data
        // 4, logTime 5, date 6.
        return "INSERT OR ABORT INTO `ReceivedUnrequiredPacket`(`packetId`,`id`,`procedureCode`,`data`,`logTime`,`date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceivedUnrequiredPacketRoom value) {
        if (value.getPacketId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPacketId());
        }
        // id and procedureCode come from int getters, so they need no null branch and are always
        // written as numbers. A packetId that is still null goes in as SQL NULL.
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getProcedureCode());
        if (value.getData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getData());
        }
        if (value.getLogTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getLogTime());
        }
        if (value.getDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDate());
        }
      }
    };
  }

  @Override
  public void insert(List<ReceivedUnrequiredPacketRoom> packet) {
    // endTransaction sits in finally so it runs even when insert throws; the commit mark is skipped then.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReceivedUnrequiredPacketRoom.insert(packet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
