/*
 * Saves MergedMultiPacketResponseRoom objects as rows of the MergedMultiPacketResponse table. The
 * constructor builds an insertion adapter: its SQL lists four columns (id, data, logTime, date),
 * and its bind method copies the matching getters into the placeholders. insertAll runs that
 * adapter over the list inside one transaction, so a failure part way leaves none of the list
 * stored.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.MergedMultiPacketResponseRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public class MergedMultiPacketResponseDao_Impl implements MergedMultiPacketResponseDao {
  private final RoomDatabase __db;

  /**
   * Raw type, so passing a typed List to insert is unchecked, which the class annotation
   * suppresses.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMergedMultiPacketResponseRoom;

  public MergedMultiPacketResponseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMergedMultiPacketResponseRoom = new EntityInsertionAdapter<MergedMultiPacketResponseRoom>(__db) {
      @Override
      public String createQuery() {
        // bind must use placeholder indices 1 to 4 in this column order.
        return "INSERT OR ABORT INTO `MergedMultiPacketResponse`(`id`,`data`,`logTime`,`date`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MergedMultiPacketResponseRoom value) {
        // A null field is bound as SQL NULL, so no placeholder is left without a value.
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
  public void insertAll(List<MergedMultiPacketResponseRoom> mergedMultiPacketResponseRooms) {
    // Without setTransactionSuccessful, which runs only if insert returns, endTransaction rolls
    // back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMergedMultiPacketResponseRoom.insert(mergedMultiPacketResponseRooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
