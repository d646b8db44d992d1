/*
 * Saves DeviceOperationRoom objects as rows of the DeviceOperation table. The constructor creates
 * an insertion adapter: its SQL lists seven columns, and its bind method fills them from one
 * object. Two converter fields turn the operation and the cause into Strings before binding.
 * insertAll runs the adapter over the list in one transaction, so the batch commits or rolls back
 * as a whole.
 */
package com.brivibex.elstat.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.brivibex.elstat.room.converters.DeviceOperationConverter;
import com.brivibex.elstat.room.converters.OperationCauseConverter;
import com.brivibex.elstat.room.entities.DeviceOperationRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public class DeviceOperationDao_Impl implements DeviceOperationDao {
  private final RoomDatabase __db;

  /**
   * Raw type, so the insert call is unchecked, which is covered by the class-level suppression.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDeviceOperationRoom;

  /**
   * Shared across all bind calls. It supplies the String written to the nexoDeviceOperation
   * column.
   */
  private final DeviceOperationConverter __deviceOperationConverter = new DeviceOperationConverter();

  /**
   * Shared across all bind calls. It supplies the String written to the operationCause column.
   */
  private final OperationCauseConverter __operationCauseConverter = new OperationCauseConverter();

  public DeviceOperationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceOperationRoom = new EntityInsertionAdapter<DeviceOperationRoom>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order comes from this column list: getDeviceName fills nexoDeviceInfo
        // (3), the converted operation fills 4 and the converted cause fills 5.
        return "INSERT OR ABORT INTO `DeviceOperation`(`id`,`nexoIdentifier`,`nexoDeviceInfo`,`nexoDeviceOperation`,`operationCause`,`logTime`,`date`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceOperationRoom value) {
        // A null field becomes SQL NULL, so each of the seven placeholders is always bound.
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
        if (value.getDeviceName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceName());
        }
        final String _tmp;
        // The conversion happens before the null check, so only the converter's output decides
        // whether column 4 is NULL.
        _tmp = __deviceOperationConverter.convertOperation(value.getOperation());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        // The same pattern applies to the cause: a null result from convertCause leaves
        // operationCause NULL.
        _tmp_1 = __operationCauseConverter.convertCause(value.getCause());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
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
  public void insertAll(List<DeviceOperationRoom> deviceOperationRooms) {
    // The finally block ends the transaction on every path. It commits only after every row in the
    // list has inserted without an exception.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceOperationRoom.insert(deviceOperationRooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
