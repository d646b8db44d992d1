/*
 * Writes lists of NexoDeviceMacChangedRoom rows into the NexoDeviceMacChanged table of the given
 * RoomDatabase. The constructor builds one insertion adapter, which holds the SQL text and a bind
 * step that maps each entity getter to a numbered placeholder. insertAll then runs that adapter
 * over the whole list inside a single transaction.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.NexoDeviceMacChangedRoom;

import java.util.List;

public class NexoDeviceMacChangedDao_Impl implements NexoDeviceMacChangedDao {
  private final RoomDatabase __db;

  /**
   * Holds the prepared INSERT and its binding logic; it is built once per DAO and reused by every
   * insertAll call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNexoDeviceMacChangedRoom;

  public NexoDeviceMacChangedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNexoDeviceMacChangedRoom = new EntityInsertionAdapter<NexoDeviceMacChangedRoom>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the current statement with an exception, so
        // insertAll skips setTransactionSuccessful and the batch is rolled back. The column order
        // here fixes the placeholder indexes used in bind.
        return "INSERT OR ABORT INTO `NexoDeviceMacChanged`(`id`,`nexoIdentifier`,`oldMacAddress`,`newMacAddress`,`logTime`,`date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NexoDeviceMacChangedRoom value) {
        // Each boxed or String field is checked first because bindLong takes a primitive long, and
        // unboxing a null would throw. A null getter result becomes SQL NULL at the same index, so
        // a new entity with no id is written with a NULL id.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getNexoIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNexoIdentifier());
        }
        if (value.getOldMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOldMacAddress());
        }
        if (value.getNewMacAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNewMacAddress());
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
  public void insertAll(List<NexoDeviceMacChangedRoom> nexoDeviceMacChangedRoomList) {
    // setTransactionSuccessful runs only when insert returns without throwing, and endTransaction
    // runs in every case, so a failure anywhere in the list skips the commit.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNexoDeviceMacChangedRoom.insert(nexoDeviceMacChangedRoomList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
