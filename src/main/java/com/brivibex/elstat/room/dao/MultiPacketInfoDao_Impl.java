/*
 * Saves MultiPacketInfoRoom objects as rows of the MultiPacketInfo table. The constructor sets up
 * an insertion adapter: its SQL lists seven columns, and its bind method copies the packet
 * counters, procedure code and timestamps from one object. insertAll runs the adapter over the
 * whole list inside one transaction.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.MultiPacketInfoRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public class MultiPacketInfoDao_Impl implements MultiPacketInfoDao {
  private final RoomDatabase __db;

  /**
   * Raw type, so the insert call is unchecked, which the class-level annotation covers.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMultiPacketInfoRoom;

  public MultiPacketInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMultiPacketInfoRoom = new EntityInsertionAdapter<MultiPacketInfoRoom>(__db) {
      @Override
      public String createQuery() {
        // Here the first column is infoId and id comes second. bind follows this order for indices
        // 1 to 7.
        return "INSERT OR ABORT INTO `MultiPacketInfo`(`infoId`,`id`,`procedureCode`,`receivedPacketsNumber`,`totalPacketsNumber`,`logTime`,`date`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MultiPacketInfoRoom value) {
        if (value.getInfoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getInfoId());
        }
        // id, procedureCode and both packet counts are bound with no null check, so their getters
        // must not yield null. Only infoId, logTime and date can become SQL NULL.
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getProcedureCode());
        stmt.bindLong(4, value.getReceivedPacketsNumber());
        stmt.bindLong(5, value.getTotalPacketsNumber());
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
  public void insertAll(List<MultiPacketInfoRoom> multiPacketInfoRooms) {
    // The batch commits only if every insert succeeds. Otherwise endTransaction rolls back the
    // rows written during this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMultiPacketInfoRoom.insert(multiPacketInfoRooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
