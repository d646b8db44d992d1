/*
 * Saves lists of SendingDataRoom entities into the SendingData table. A single insertion adapter,
 * built in the constructor, supplies the four-column INSERT and binds id, data, logTime and date
 * in that order. insert runs it over the list in one transaction, so a failing row discards the
 * rows written before it.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.SendingDataRoom;

import java.util.List;

public class SendingDataDao_Impl implements SendingDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSendingDataRoom;

  public SendingDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSendingDataRoom = new EntityInsertionAdapter<SendingDataRoom>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 to 4 in this column list are the indexes bind uses, so adding a column means
        // changing both this list and the bind calls.
        return "INSERT OR ABORT INTO `SendingData`(`id`,`data`,`logTime`,`date`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SendingDataRoom value) {
        // All four values are boxed or String, so each one is null-checked. bindLong takes a
        // primitive long and would fail when unboxing a null id or logTime.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
        if (value.getLogTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getLogTime());
        }
        if (value.getDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDate());
        }
      }
    };
  }

  @Override
  public void insert(List<SendingDataRoom> data) {
    // setTransactionSuccessful follows insert only when it succeeds; endTransaction always runs.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSendingDataRoom.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
