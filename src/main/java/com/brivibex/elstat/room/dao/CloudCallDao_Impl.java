/*
 * Saves lists of CloudCallRoom objects as rows of the CloudCall table. The constructor builds an
 * insertion adapter: its SQL lists five columns, and its bind method copies one object's getters
 * into the matching numbered placeholders. insertAll then runs that adapter over the whole list
 * inside a single transaction.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.CloudCallRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public class CloudCallDao_Impl implements CloudCallDao {
  private final RoomDatabase __db;

  /**
   * Raw type, so passing a typed List to insert is an unchecked call, which is why the class
   * suppresses those warnings.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCloudCallRoom;

  public CloudCallDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudCallRoom = new EntityInsertionAdapter<CloudCallRoom>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indices that bind must follow: getCallName
        // fills url (2) and getDescription fills callGroup (3).
        return "INSERT OR ABORT INTO `CloudCall`(`id`,`url`,`callGroup`,`logTime`,`date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudCallRoom value) {
        // Each nullable getter is bound as SQL NULL when null, so every placeholder is always set
        // before execution.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCallName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCallName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getLogTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getLogTime());
        }
        if (value.getDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDate());
        }
      }
    };
  }

  @Override
  public void insertAll(List<CloudCallRoom> cloudCallRoom) {
    // If any row fails, setTransactionSuccessful is skipped and endTransaction rolls back every
    // row from this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCloudCallRoom.insert(cloudCallRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
