/*
 * Saves lists of CloudConnectionErrorRoom objects as rows of the CloudConnectionError table. An
 * insertion adapter built in the constructor holds a five-placeholder INSERT, and its bind method
 * fills those placeholders from one object's getters. insertAll feeds the whole list through that
 * adapter inside one transaction, so the list is stored as a unit.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.CloudConnectionErrorRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public class CloudConnectionErrorDao_Impl implements CloudConnectionErrorDao {
  private final RoomDatabase __db;

  /**
   * Raw adapter type, so the unchecked suppression on the class covers the typed List passed to
   * insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCloudConnectionErrorRoom;

  public CloudConnectionErrorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudConnectionErrorRoom = new EntityInsertionAdapter<CloudConnectionErrorRoom>(__db) {
      @Override
      public String createQuery() {
        // The placeholders follow this column order: getNexoIdentifier goes to url (2) and
        // getErrorMessage goes to callGroup (3). OR ABORT makes a constraint conflict throw and
        // stop the statement.
        return "INSERT OR ABORT INTO `CloudConnectionError`(`id`,`url`,`callGroup`,`logTime`,`date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudConnectionErrorRoom value) {
        // A null getter result becomes SQL NULL, so no placeholder is left unbound.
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
        if (value.getErrorMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getErrorMessage());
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
  public void insertAll(List<CloudConnectionErrorRoom> cloudConnectionErrorRoom) {
    // The finally block always ends the transaction. It commits only when insert returns normally;
    // an exception rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCloudConnectionErrorRoom.insert(cloudConnectionErrorRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
