/*
 * Saves DeviceConnectionStateRoom objects as rows of the DeviceConnectionState table. The
 * constructor sets up an insertion adapter: its SQL names five columns, and its bind method copies
 * one object's fields into them. The state field first goes through a DeviceStateConverter and is
 * stored as a String. insertAll runs the adapter over the whole list within one transaction.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.converters.DeviceStateConverter;
import com.brivibex.elstat.room.entities.DeviceConnectionStateRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public class DeviceConnectionStateDao_Impl implements DeviceConnectionStateDao {
  private final RoomDatabase __db;

  /**
   * Raw adapter type, so the typed List passed to insert triggers the unchecked warnings that the
   * class suppresses.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDeviceConnectionStateRoom;

  /**
   * One converter instance per DAO, shared by every bind call. Its convertState result is what
   * reaches the deviceState column.
   */
  private final DeviceStateConverter __deviceStateConverter = new DeviceStateConverter();

  public DeviceConnectionStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceConnectionStateRoom = new EntityInsertionAdapter<DeviceConnectionStateRoom>(__db) {
      @Override
      public String createQuery() {
        // Placeholder indices 1 to 5 follow this column order, and deviceState (3) receives the
        // converted state.
        return "INSERT OR ABORT INTO `DeviceConnectionState`(`id`,`nexoIdentifier`,`deviceState`,`logTime`,`date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceConnectionStateRoom value) {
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
        final String _tmp;
        // The state is turned into a String before binding. A null converter result is stored as
        // SQL NULL, whatever getState returned.
        _tmp = __deviceStateConverter.convertState(value.getState());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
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
  public void insertAll(List<DeviceConnectionStateRoom> deviceConnectionStateRooms) {
    // All rows share one transaction. A failure on any row skips the success mark, so
    // endTransaction rolls back the rows inserted so far.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceConnectionStateRoom.insert(deviceConnectionStateRooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
