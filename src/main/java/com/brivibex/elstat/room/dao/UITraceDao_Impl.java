/*
 * Writes UITraceRoom entities into the UI_Trace table, whose name differs from the entity class
 * name. The constructor builds one insertion adapter with a six-column INSERT and a bind step that
 * maps each getter to its placeholder. insert runs the adapter over the list within one
 * transaction.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.UITraceRoom;

import java.util.List;

public class UITraceDao_Impl implements UITraceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUITraceRoom;

  public UITraceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUITraceRoom = new EntityInsertionAdapter<UITraceRoom>(__db) {
      @Override
      public String createQuery() {
        // Unlike the other tables here, the time column is named timestamp and comes second. Bind
        // indexes 2 and 3 carry the raw milliseconds and the formatted date string.
        return "INSERT OR ABORT INTO `UI_Trace`(`id`,`timestamp`,`date`,`className`,`methodName`,`metaData`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UITraceRoom value) {
        // Every field is nullable, so each index gets bindNull when its getter returns null. This
        // keeps the positional binding aligned with the column list.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getTimestamp());
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getClassName());
        }
        if (value.getMethodName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMethodName());
        }
        if (value.getMetaData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMetaData());
        }
      }
    };
  }

  @Override
  public void insert(List<UITraceRoom> uiTraceRoom) {
    // insert is wrapped so endTransaction runs even if it throws; the commit mark only follows it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUITraceRoom.insert(uiTraceRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
