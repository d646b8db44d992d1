/*
 * Saves NexoDeviceDiscoveredRoom objects as rows of the NexoDeviceDiscovered table. The
 * constructor creates an insertion adapter: its SQL names five columns (id, nexoIdentifier,
 * macAddress, logTime, date), and its bind method copies the matching getters into those
 * placeholders. insertAll feeds the list through that adapter in one transaction, so the batch is
 * stored completely or not at all.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.NexoDeviceDiscoveredRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public class NexoDeviceDiscoveredDao_Impl implements NexoDeviceDiscoveredDao {
  private final RoomDatabase __db;

  /**
   * Raw adapter type, so passing a typed List to insert is unchecked, which explains the
   * class-level suppression.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNexoDeviceDiscoveredRoom;

  public NexoDeviceDiscoveredDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNexoDeviceDiscoveredRoom = new EntityInsertionAdapter<NexoDeviceDiscoveredRoom>(__db) {
      @Override
      public String createQuery() {
        // bind's indices 1 to 5 follow this column order. OR ABORT makes a constraint conflict
        // throw, which the surrounding transaction then rolls back.
        return "INSERT OR ABORT INTO `NexoDeviceDiscovered`(`id`,`nexoIdentifier`,`macAddress`,`logTime`,`date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NexoDeviceDiscoveredRoom value) {
        // A null getter result is bound as SQL NULL, keeping all five placeholders set.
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
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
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
  public void insertAll(List<NexoDeviceDiscoveredRoom> nexoDeviceDiscoveredRooms) {
    // setTransactionSuccessful runs only after insert returns, and the finally block always ends
    // the transaction, committing or rolling back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNexoDeviceDiscoveredRoom.insert(nexoDeviceDiscoveredRooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
