/*
 * Saves lists of CloudResponseRoom objects as rows of the CloudResponse table. The constructor
 * creates an insertion adapter: its SQL names six columns, and its bind method maps one object's
 * fields onto the matching placeholders. insertAll pushes the whole list through that adapter
 * within one transaction, which commits only when every row is inserted.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.CloudResponseRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public class CloudResponseDao_Impl implements CloudResponseDao {
  private final RoomDatabase __db;

  /**
   * Raw type, so the insert call is unchecked, which explains the class-level warning suppression.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCloudResponseRoom;

  public CloudResponseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudResponseRoom = new EntityInsertionAdapter<CloudResponseRoom>(__db) {
      @Override
      public String createQuery() {
        // The placeholder indices 1 to 6 that bind uses come from this column order.
        return "INSERT OR ABORT INTO `CloudResponse`(`id`,`url`,`code`,`callGroup`,`logTime`,`date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudResponseRoom value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        // code is bound with no null check, so its getter must not yield null here. Every other
        // field maps a null value to SQL NULL.
        stmt.bindLong(3, value.getCode());
        if (value.getCallGroup() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCallGroup());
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
  public void insertAll(List<CloudResponseRoom> cloudResponseRoom) {
    // If any insert throws, setTransactionSuccessful never runs, and endTransaction discards every
    // row already written in this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCloudResponseRoom.insert(cloudResponseRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
