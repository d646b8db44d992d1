/*
 * Saves MissingPacketsInfoRoom objects as rows of the MissingPacketsInfo table. The constructor
 * creates an insertion adapter: its SQL names four columns, and its bind method copies one
 * object's getters into them. insertAll runs the adapter across the list in a single transaction
 * that commits only when every row is inserted.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.MissingPacketsInfoRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public class MissingPacketsInfoDao_Impl implements MissingPacketsInfoDao {
  private final RoomDatabase __db;

  /**
   * Raw type, which is why the class suppresses unchecked warnings on insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMissingPacketsInfoRoom;

  public MissingPacketsInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMissingPacketsInfoRoom = new EntityInsertionAdapter<MissingPacketsInfoRoom>(__db) {
      @Override
      public String createQuery() {
        // The placeholders follow this column order, and getNexoIdentifier fills the info column
        // (2).
        return "INSERT OR ABORT INTO `MissingPacketsInfo`(`id`,`info`,`logTime`,`date`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MissingPacketsInfoRoom value) {
        // Each nullable getter becomes SQL NULL when it returns null.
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
  public void insertAll(List<MissingPacketsInfoRoom> missingPacketsInfoRooms) {
    // An exception on any row skips the success mark, so endTransaction rolls back the rows from
    // this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMissingPacketsInfoRoom.insert(missingPacketsInfoRooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
