/*
 * Records DeviceConnectionStateChangedRoom objects as rows of the DeviceConnectionStateChanged
 * table. The constructor makes an insertion adapter: its SQL lists seven columns, and its bind
 * method copies device name, address, state, status, log time and date from one object into the
 * matching placeholders. insertAll runs the adapter over the given list inside a single
 * transaction, so either all rows are written or none are.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.entities.DeviceConnectionStateChangedRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public class DeviceConnectionStateChangedDao_Impl implements DeviceConnectionStateChangedDao {
  private final RoomDatabase __db;

  /**
   * Raw type, so handing it a typed List is unchecked, which is the reason for the class-level
   * suppression.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDeviceConnectionStateChangedRoom;

  public DeviceConnectionStateChangedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceConnectionStateChangedRoom = new EntityInsertionAdapter<DeviceConnectionStateChangedRoom>(__db) {
      @Override
      public String createQuery() {
        // The bind method must follow this column order, using placeholder indices 1 to 7. OR
        // ABORT turns a constraint conflict into an exception.
        return "INSERT OR ABORT INTO `DeviceConnectionStateChanged`(`id`,`deviceName`,`deviceAddress`,`deviceState`,`status`,`logTime`,`date`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceConnectionStateChangedRoom value) {
        // Nullable fields are bound as SQL NULL when absent, so every placeholder receives a
        // value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDeviceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceName());
        }
        if (value.getDeviceAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceAddress());
        }
        if (value.getDeviceState() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceState());
        }
        // status goes in without a null check, unlike its neighbours, so its getter must not yield
        // null.
        stmt.bindLong(5, value.getStatus());
        if (value.getLogTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getLogTime());
        }
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
      }
    };
  }

  @Override
  public void insertAll(List<DeviceConnectionStateChangedRoom> deviceConnectionStateChangedRooms) {
    // The commit happens only when insert returns. An exception skips setTransactionSuccessful,
    // and endTransaction in the finally block then rolls back the batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceConnectionStateChangedRoom.insert(deviceConnectionStateChangedRooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
