/*
 * Defines the app's SQLite log store through the Room library, with fifteen log tables covering
 * cloud calls and responses, device connection and operation events, packet traffic and UI traces.
 * createOpenHelper builds a RoomOpenHelper delegate that creates, drops and checks those tables,
 * and passes it to the configured helper factory. The delegate's open hook stores the database and
 * starts the invalidation tracker, which watches the same fifteen names. clearAllTables empties
 * every table in one transaction and then compacts the file. The DAO getters each build one DAO
 * lazily, bound to this database instance, so every DAO shares its open helper and transactions.
 */
package com.brivibex.elstat.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.brivibex.elstat.room.dao.CloudCallDao;
import com.brivibex.elstat.room.dao.CloudCallDao_Impl;
import com.brivibex.elstat.room.dao.CloudConnectionErrorDao;
import com.brivibex.elstat.room.dao.CloudConnectionErrorDao_Impl;
import com.brivibex.elstat.room.dao.CloudResponseDao;
import com.brivibex.elstat.room.dao.CloudResponseDao_Impl;
import com.brivibex.elstat.room.dao.DeviceConnectionStateChangedDao;
import com.brivibex.elstat.room.dao.DeviceConnectionStateChangedDao_Impl;
import com.brivibex.elstat.room.dao.DeviceConnectionStateDao;
import com.brivibex.elstat.room.dao.DeviceConnectionStateDao_Impl;
import com.brivibex.elstat.room.dao.DeviceOperationDao;
import com.brivibex.elstat.room.dao.DeviceOperationDao_Impl;
import com.brivibex.elstat.room.dao.MergedMultiPacketResponseDao;
import com.brivibex.elstat.room.dao.MergedMultiPacketResponseDao_Impl;
import com.brivibex.elstat.room.dao.MissingPacketsInfoDao;
import com.brivibex.elstat.room.dao.MissingPacketsInfoDao_Impl;
import com.brivibex.elstat.room.dao.MultiPacketInfoDao;
import com.brivibex.elstat.room.dao.MultiPacketInfoDao_Impl;
import com.brivibex.elstat.room.dao.NexoDeviceDiscoveredDao;
import com.brivibex.elstat.room.dao.NexoDeviceDiscoveredDao_Impl;
import com.brivibex.elstat.room.dao.NexoDeviceMacChangedDao;
import com.brivibex.elstat.room.dao.NexoDeviceMacChangedDao_Impl;
import com.brivibex.elstat.room.dao.ReceivedPacketDao;
import com.brivibex.elstat.room.dao.ReceivedPacketDao_Impl;
import com.brivibex.elstat.room.dao.ReceivedUnrequiredPacketDao;
import com.brivibex.elstat.room.dao.ReceivedUnrequiredPacketDao_Impl;
import com.brivibex.elstat.room.dao.SendingDataDao;
import com.brivibex.elstat.room.dao.SendingDataDao_Impl;
import com.brivibex.elstat.room.dao.UITraceDao;
import com.brivibex.elstat.room.dao.UITraceDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The only state added to the superclass is the fifteen DAO caches below. The table list itself
 * appears in five places: createAllTables, dropAllTables, validateMigration,
 * createInvalidationTracker and clearAllTables. Adding or renaming a table means editing all five
 * in step, or one of them silently misses it.
 */
public class NexoLogDatabase_Impl extends NexoLogDatabase {
  /**
   * Cache for cloudCallDao(). It is volatile so that the unlocked null check there only ever sees
   * a fully constructed DAO that another thread published under the lock.
   */
  private volatile CloudCallDao _cloudCallDao;

  /**
   * Backs cloudConnectionErrorDao(). It stays null until that getter first runs, then holds one
   * instance for the life of this database object.
   */
  private volatile CloudConnectionErrorDao _cloudConnectionErrorDao;

  /**
   * Backs cloudResponseDao(), filled on first call under the shared lock.
   */
  private volatile CloudResponseDao _cloudResponseDao;

  /**
   * Backs deviceConnectionStateChangedDao(). It follows the same volatile publication rule as the
   * other caches.
   */
  private volatile DeviceConnectionStateChangedDao _deviceConnectionStateChangedDao;

  /**
   * Backs deviceConnectionStateDao(), null until first requested.
   */
  private volatile DeviceConnectionStateDao _deviceConnectionStateDao;

  /**
   * Backs deviceOperationDao(), created once and then reused by every caller.
   */
  private volatile DeviceOperationDao _deviceOperationDao;

  /**
   * Backs mergedMultiPacketResponseDao(), written only inside the synchronized block of its
   * getter.
   */
  private volatile MergedMultiPacketResponseDao _mergedMultiPacketResponseDao;

  /**
   * Backs missingPacketsInfoDao(), lazily filled.
   */
  private volatile MissingPacketsInfoDao _missingPacketsInfoDao;

  /**
   * Backs multiPacketInfoDao(), lazily filled.
   */
  private volatile MultiPacketInfoDao _multiPacketInfoDao;

  /**
   * Backs nexoDeviceDiscoveredDao(), lazily filled.
   */
  private volatile NexoDeviceDiscoveredDao _nexoDeviceDiscoveredDao;

  /**
   * Backs nexoDeviceMacChangedDao(), lazily filled.
   */
  private volatile NexoDeviceMacChangedDao _nexoDeviceMacChangedDao;

  /**
   * Backs receivedPacketDao(), lazily filled.
   */
  private volatile ReceivedPacketDao _receivedPacketDao;

  /**
   * Backs receivedUnrequiredPacketDao(), lazily filled.
   */
  private volatile ReceivedUnrequiredPacketDao _receivedUnrequiredPacketDao;

  /**
   * Backs sendingDataDao(), lazily filled.
   */
  private volatile SendingDataDao _sendingDataDao;

  /**
   * Backs uiTraceDao(), lazily filled.
   */
  private volatile UITraceDao _uiTraceDao;

  /**
   * The superclass calls this with the builder's configuration. No database file is opened here.
   * Tables are created or checked only when the returned helper first opens the file and runs the
   * callback built below.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1. The first string after the delegate equals the
    // identity_hash inserted into room_master_table by createAllTables. RoomOpenHelper compares it
    // with the stored row on open to detect a schema that no longer matches this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns are nullable unless marked NOT NULL. Every table except UI_Trace ends with the
        // same `logTime` INTEGER and `date` TEXT pair. UI_Trace has `timestamp` and `date`
        // instead.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudCall` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `callGroup` TEXT, `logTime` INTEGER, `date` TEXT)");
        // `code` is the only NOT NULL column in this table. validateMigration expects that flag
        // too, so changing it on only one side makes every open fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudResponse` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `code` INTEGER NOT NULL, `callGroup` TEXT, `logTime` INTEGER, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudConnectionError` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `callGroup` TEXT, `logTime` INTEGER, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MissingPacketsInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `info` TEXT, `logTime` INTEGER, `date` TEXT)");
        // `status` is NOT NULL, while the three text columns describing the device may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceConnectionStateChanged` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `deviceName` TEXT, `deviceAddress` TEXT, `deviceState` TEXT, `status` INTEGER NOT NULL, `logTime` INTEGER, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceConnectionState` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `nexoIdentifier` TEXT, `deviceState` TEXT, `logTime` INTEGER, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceOperation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `nexoIdentifier` TEXT, `nexoDeviceInfo` TEXT, `nexoDeviceOperation` TEXT, `operationCause` TEXT, `logTime` INTEGER, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MergedMultiPacketResponse` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `data` TEXT, `logTime` INTEGER, `date` TEXT)");
        // Here the AUTOINCREMENT key is `infoId`, and `id` is an ordinary NOT NULL column. Nothing
        // in the schema stops two rows from sharing the same `id`.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MultiPacketInfo` (`infoId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER NOT NULL, `procedureCode` INTEGER NOT NULL, `receivedPacketsNumber` INTEGER NOT NULL, `totalPacketsNumber` INTEGER NOT NULL, `logTime` INTEGER, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NexoDeviceDiscovered` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `nexoIdentifier` TEXT, `macAddress` TEXT, `logTime` INTEGER, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NexoDeviceMacChanged` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `nexoIdentifier` TEXT, `oldMacAddress` TEXT, `newMacAddress` TEXT, `logTime` INTEGER, `date` TEXT)");
        // Keyed by `packetId`. `id`, `procedureCode` and `insertIndex` are NOT NULL but carry no
        // uniqueness constraint or index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReceivedPacket` (`packetId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER NOT NULL, `procedureCode` INTEGER NOT NULL, `data` TEXT, `insertIndex` INTEGER NOT NULL, `logTime` INTEGER, `date` TEXT)");
        // Same layout as ReceivedPacket without the `insertIndex` column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReceivedUnrequiredPacket` (`packetId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER NOT NULL, `procedureCode` INTEGER NOT NULL, `data` TEXT, `logTime` INTEGER, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SendingData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `data` TEXT, `logTime` INTEGER, `date` TEXT)");
        // The table is named UI_Trace, not after its DAO. The drop, validate, tracker and clear
        // steps must all use this exact spelling.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UI_Trace` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER, `date` TEXT, `className` TEXT, `methodName` TEXT, `metaData` TEXT)");
        // room_master_table is separate from the fifteen log tables. dropAllTables, clearAllTables
        // and the invalidation tracker never touch it, so its row survives a clear.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed key, so rerunning creation
        // overwrites that row instead of failing. The hash written here must equal the first
        // string passed to RoomOpenHelper, or the next open reports a mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f1b062b053865c111fb6df5c9fcea04d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CloudCall`");
        _db.execSQL("DROP TABLE IF EXISTS `CloudResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `CloudConnectionError`");
        _db.execSQL("DROP TABLE IF EXISTS `MissingPacketsInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceConnectionStateChanged`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceConnectionState`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceOperation`");
        _db.execSQL("DROP TABLE IF EXISTS `MergedMultiPacketResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `MultiPacketInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `NexoDeviceDiscovered`");
        _db.execSQL("DROP TABLE IF EXISTS `NexoDeviceMacChanged`");
        _db.execSQL("DROP TABLE IF EXISTS `ReceivedPacket`");
        _db.execSQL("DROP TABLE IF EXISTS `ReceivedUnrequiredPacket`");
        _db.execSQL("DROP TABLE IF EXISTS `SendingData`");
        _db.execSQL("DROP TABLE IF EXISTS `UI_Trace`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          // The size is read once before looping, so a callback added to the list during this loop
          // is not reached in this pass.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map capacity equals the column count (5 here). It only sizes the map, so a wrong
        // number changes no result. Columns are keyed by name, so their order in CREATE TABLE does
        // not affect the comparison.
        final HashMap<String, TableInfo.Column> _columnsCloudCall = new HashMap<String, TableInfo.Column>(5);
        _columnsCloudCall.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCloudCall.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsCloudCall.put("callGroup", new TableInfo.Column("callGroup", "TEXT", false, 0));
        _columnsCloudCall.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsCloudCall.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        // Empty foreign-key and index sets mean the expected table declares neither. Every table
        // checked here uses empty sets.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudCall = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudCall = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudCall = new TableInfo("CloudCall", _columnsCloudCall, _foreignKeysCloudCall, _indicesCloudCall);
        // Reads the actual layout of CloudCall from the open database, after any migrations ran.
        final TableInfo _existingCloudCall = TableInfo.read(_db, "CloudCall");
        // Worked case: if a migration made CloudCall.url TEXT NOT NULL, the found column has
        // notNull true against an expected false. equals then fails and opening stops here, with
        // both layouts in the message.
        if (! _infoCloudCall.equals(_existingCloudCall)) {
          throw new IllegalStateException("Migration didn't properly handle CloudCall(com.brivibex.elstat.room.entities.CloudCallRoom).\n"
                  + " Expected:\n" + _infoCloudCall + "\n"
                  + " Found:\n" + _existingCloudCall);
        }
        // Checks CloudResponse. `code` is the only column expected with notNull true, matching its
        // NOT NULL in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsCloudCloudResponse = new HashMap<String, TableInfo.Column>(6);
        _columnsCloudCloudResponse.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCloudCloudResponse.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsCloudCloudResponse.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
        _columnsCloudCloudResponse.put("callGroup", new TableInfo.Column("callGroup", "TEXT", false, 0));
        _columnsCloudCloudResponse.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsCloudCloudResponse.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudCloudResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudCloudResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudCloudResponse = new TableInfo("CloudResponse", _columnsCloudCloudResponse, _foreignKeysCloudCloudResponse, _indicesCloudCloudResponse);
        final TableInfo _existingCloudCloudResponse = TableInfo.read(_db, "CloudResponse");
        if (! _infoCloudCloudResponse.equals(_existingCloudCloudResponse)) {
          throw new IllegalStateException("Migration didn't properly handle CloudResponse(com.brivibex.elstat.room.entities.CloudResponseRoom).\n"
                  + " Expected:\n" + _infoCloudCloudResponse + "\n"
                  + " Found:\n" + _existingCloudCloudResponse);
        }
        // CloudConnectionError expects the same five columns as CloudCall under its own table
        // name. A change to one table's spec is not carried to the other.
        final HashMap<String, TableInfo.Column> _columnsCloudConnectionError = new HashMap<String, TableInfo.Column>(5);
        _columnsCloudConnectionError.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCloudConnectionError.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsCloudConnectionError.put("callGroup", new TableInfo.Column("callGroup", "TEXT", false, 0));
        _columnsCloudConnectionError.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsCloudConnectionError.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudConnectionError = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudConnectionError = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudConnectionError = new TableInfo("CloudConnectionError", _columnsCloudConnectionError, _foreignKeysCloudConnectionError, _indicesCloudConnectionError);
        final TableInfo _existingCloudConnectionError = TableInfo.read(_db, "CloudConnectionError");
        if (! _infoCloudConnectionError.equals(_existingCloudConnectionError)) {
          throw new IllegalStateException("Migration didn't properly handle CloudConnectionError(com.brivibex.elstat.room.entities.CloudConnectionErrorRoom).\n"
                  + " Expected:\n" + _infoCloudConnectionError + "\n"
                  + " Found:\n" + _existingCloudConnectionError);
        }
        // MissingPacketsInfo expects four columns: the key, `info` text, and the logTime/date
        // pair. None is flagged notNull.
        final HashMap<String, TableInfo.Column> _columnsMissingPacketsInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsMissingPacketsInfo.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsMissingPacketsInfo.put("info", new TableInfo.Column("info", "TEXT", false, 0));
        _columnsMissingPacketsInfo.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsMissingPacketsInfo.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMissingPacketsInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMissingPacketsInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMissingPacketsInfo = new TableInfo("MissingPacketsInfo", _columnsMissingPacketsInfo, _foreignKeysMissingPacketsInfo, _indicesMissingPacketsInfo);
        final TableInfo _existingMissingPacketsInfo = TableInfo.read(_db, "MissingPacketsInfo");
        if (! _infoMissingPacketsInfo.equals(_existingMissingPacketsInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MissingPacketsInfo(com.brivibex.elstat.room.entities.MissingPacketsInfoRoom).\n"
                  + " Expected:\n" + _infoMissingPacketsInfo + "\n"
                  + " Found:\n" + _existingMissingPacketsInfo);
        }
        // DeviceConnectionStateChanged expects seven columns. `status` is the one flagged notNull,
        // while deviceName, deviceAddress and deviceState may hold null.
        final HashMap<String, TableInfo.Column> _columnsDeviceConnectionStateChanged = new HashMap<String, TableInfo.Column>(7);
        _columnsDeviceConnectionStateChanged.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsDeviceConnectionStateChanged.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0));
        _columnsDeviceConnectionStateChanged.put("deviceAddress", new TableInfo.Column("deviceAddress", "TEXT", false, 0));
        _columnsDeviceConnectionStateChanged.put("deviceState", new TableInfo.Column("deviceState", "TEXT", false, 0));
        _columnsDeviceConnectionStateChanged.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsDeviceConnectionStateChanged.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsDeviceConnectionStateChanged.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceConnectionStateChanged = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceConnectionStateChanged = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceConnectionStateChanged = new TableInfo("DeviceConnectionStateChanged", _columnsDeviceConnectionStateChanged, _foreignKeysDeviceConnectionStateChanged, _indicesDeviceConnectionStateChanged);
        final TableInfo _existingDeviceConnectionStateChanged = TableInfo.read(_db, "DeviceConnectionStateChanged");
        if (! _infoDeviceConnectionStateChanged.equals(_existingDeviceConnectionStateChanged)) {
          throw new IllegalStateException("Migration didn't properly handle DeviceConnectionStateChanged(com.brivibex.elstat.room.entities.DeviceConnectionStateChangedRoom).\n"
                  + " Expected:\n" + _infoDeviceConnectionStateChanged + "\n"
                  + " Found:\n" + _existingDeviceConnectionStateChanged);
        }
        // DeviceConnectionState expects five columns. The identifier and state are nullable text
        // alongside the usual time pair.
        final HashMap<String, TableInfo.Column> _columnsDeviceConnectionState = new HashMap<String, TableInfo.Column>(5);
        _columnsDeviceConnectionState.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsDeviceConnectionState.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        _columnsDeviceConnectionState.put("deviceState", new TableInfo.Column("deviceState", "TEXT", false, 0));
        _columnsDeviceConnectionState.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsDeviceConnectionState.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceConnectionState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceConnectionState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceConnectionState = new TableInfo("DeviceConnectionState", _columnsDeviceConnectionState, _foreignKeysDeviceConnectionState, _indicesDeviceConnectionState);
        final TableInfo _existingDeviceConnectionState = TableInfo.read(_db, "DeviceConnectionState");
        if (! _infoDeviceConnectionState.equals(_existingDeviceConnectionState)) {
          throw new IllegalStateException("Migration didn't properly handle DeviceConnectionState(com.brivibex.elstat.room.entities.DeviceConnectionStateRoom).\n"
                  + " Expected:\n" + _infoDeviceConnectionState + "\n"
                  + " Found:\n" + _existingDeviceConnectionState);
        }
        // DeviceOperation expects seven columns, four of them nullable TEXT describing the device
        // and operation.
        final HashMap<String, TableInfo.Column> _columnsDeviceOperation = new HashMap<String, TableInfo.Column>(7);
        _columnsDeviceOperation.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsDeviceOperation.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        _columnsDeviceOperation.put("nexoDeviceInfo", new TableInfo.Column("nexoDeviceInfo", "TEXT", false, 0));
        _columnsDeviceOperation.put("nexoDeviceOperation", new TableInfo.Column("nexoDeviceOperation", "TEXT", false, 0));
        _columnsDeviceOperation.put("operationCause", new TableInfo.Column("operationCause", "TEXT", false, 0));
        _columnsDeviceOperation.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsDeviceOperation.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceOperation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceOperation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceOperation = new TableInfo("DeviceOperation", _columnsDeviceOperation, _foreignKeysDeviceOperation, _indicesDeviceOperation);
        final TableInfo _existingDeviceOperation = TableInfo.read(_db, "DeviceOperation");
        if (! _infoDeviceOperation.equals(_existingDeviceOperation)) {
          throw new IllegalStateException("Migration didn't properly handle DeviceOperation(com.brivibex.elstat.room.entities.DeviceOperationRoom).\n"
                  + " Expected:\n" + _infoDeviceOperation + "\n"
                  + " Found:\n" + _existingDeviceOperation);
        }
        // MergedMultiPacketResponse has the same id/data/logTime/date layout as SendingData
        // further down.
        final HashMap<String, TableInfo.Column> _columnsMergedMultiPacketResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsMergedMultiPacketResponse.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsMergedMultiPacketResponse.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsMergedMultiPacketResponse.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsMergedMultiPacketResponse.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMergedMultiPacketResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMergedMultiPacketResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMergedMultiPacketResponse = new TableInfo("MergedMultiPacketResponse", _columnsMergedMultiPacketResponse, _foreignKeysMergedMultiPacketResponse, _indicesMergedMultiPacketResponse);
        final TableInfo _existingMergedMultiPacketResponse = TableInfo.read(_db, "MergedMultiPacketResponse");
        if (! _infoMergedMultiPacketResponse.equals(_existingMergedMultiPacketResponse)) {
          throw new IllegalStateException("Migration didn't properly handle MergedMultiPacketResponse(com.brivibex.elstat.room.entities.MergedMultiPacketResponseRoom).\n"
                  + " Expected:\n" + _infoMergedMultiPacketResponse + "\n"
                  + " Found:\n" + _existingMergedMultiPacketResponse);
        }
        // MultiPacketInfo is the one place where primary-key position 1 sits on `infoId` instead
        // of `id`. `id` and the three numeric columns are expected notNull. Moving position 1 to
        // `id` would fail this check even with identical column names.
        final HashMap<String, TableInfo.Column> _columnsMultiPacketInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsMultiPacketInfo.put("infoId", new TableInfo.Column("infoId", "INTEGER", false, 1));
        _columnsMultiPacketInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsMultiPacketInfo.put("procedureCode", new TableInfo.Column("procedureCode", "INTEGER", true, 0));
        _columnsMultiPacketInfo.put("receivedPacketsNumber", new TableInfo.Column("receivedPacketsNumber", "INTEGER", true, 0));
        _columnsMultiPacketInfo.put("totalPacketsNumber", new TableInfo.Column("totalPacketsNumber", "INTEGER", true, 0));
        _columnsMultiPacketInfo.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsMultiPacketInfo.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMultiPacketInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMultiPacketInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMultiPacketInfo = new TableInfo("MultiPacketInfo", _columnsMultiPacketInfo, _foreignKeysMultiPacketInfo, _indicesMultiPacketInfo);
        final TableInfo _existingMultiPacketInfo = TableInfo.read(_db, "MultiPacketInfo");
        if (! _infoMultiPacketInfo.equals(_existingMultiPacketInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MultiPacketInfo(com.brivibex.elstat.room.entities.MultiPacketInfoRoom).\n"
                  + " Expected:\n" + _infoMultiPacketInfo + "\n"
                  + " Found:\n" + _existingMultiPacketInfo);
        }
        // NexoDeviceDiscovered expects identifier and MAC address text columns, both nullable.
        final HashMap<String, TableInfo.Column> _columnsNexoDeviceDiscovered = new HashMap<String, TableInfo.Column>(5);
        _columnsNexoDeviceDiscovered.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsNexoDeviceDiscovered.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        _columnsNexoDeviceDiscovered.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0));
        _columnsNexoDeviceDiscovered.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsNexoDeviceDiscovered.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNexoDeviceDiscovered = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNexoDeviceDiscovered = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNexoDeviceDiscovered = new TableInfo("NexoDeviceDiscovered", _columnsNexoDeviceDiscovered, _foreignKeysNexoDeviceDiscovered, _indicesNexoDeviceDiscovered);
        final TableInfo _existingNexoDeviceDiscovered = TableInfo.read(_db, "NexoDeviceDiscovered");
        if (! _infoNexoDeviceDiscovered.equals(_existingNexoDeviceDiscovered)) {
          throw new IllegalStateException("Migration didn't properly handle NexoDeviceDiscovered(com.brivibex.elstat.room.entities.NexoDeviceDiscoveredRoom).\n"
                  + " Expected:\n" + _infoNexoDeviceDiscovered + "\n"
                  + " Found:\n" + _existingNexoDeviceDiscovered);
        }
        // NexoDeviceMacChanged expects old and new address text columns, with identical flags.
        final HashMap<String, TableInfo.Column> _columnsNexoDeviceMacChanged = new HashMap<String, TableInfo.Column>(6);
        _columnsNexoDeviceMacChanged.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsNexoDeviceMacChanged.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        _columnsNexoDeviceMacChanged.put("oldMacAddress", new TableInfo.Column("oldMacAddress", "TEXT", false, 0));
        _columnsNexoDeviceMacChanged.put("newMacAddress", new TableInfo.Column("newMacAddress", "TEXT", false, 0));
        _columnsNexoDeviceMacChanged.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsNexoDeviceMacChanged.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNexoDeviceMacChanged = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNexoDeviceMacChanged = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNexoDeviceMacChanged = new TableInfo("NexoDeviceMacChanged", _columnsNexoDeviceMacChanged, _foreignKeysNexoDeviceMacChanged, _indicesNexoDeviceMacChanged);
        final TableInfo _existingNexoDeviceMacChanged = TableInfo.read(_db, "NexoDeviceMacChanged");
        if (! _infoNexoDeviceMacChanged.equals(_existingNexoDeviceMacChanged)) {
          throw new IllegalStateException("Migration didn't properly handle NexoDeviceMacChanged(com.brivibex.elstat.room.entities.NexoDeviceMacChangedRoom).\n"
                  + " Expected:\n" + _infoNexoDeviceMacChanged + "\n"
                  + " Found:\n" + _existingNexoDeviceMacChanged);
        }
        // ReceivedPacket is keyed by `packetId`. `id`, `procedureCode` and `insertIndex` must all
        // come back as notNull, as created above.
        final HashMap<String, TableInfo.Column> _columnsReceivedPacket = new HashMap<String, TableInfo.Column>(7);
        _columnsReceivedPacket.put("packetId", new TableInfo.Column("packetId", "INTEGER", false, 1));
        _columnsReceivedPacket.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsReceivedPacket.put("procedureCode", new TableInfo.Column("procedureCode", "INTEGER", true, 0));
        _columnsReceivedPacket.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsReceivedPacket.put("insertIndex", new TableInfo.Column("insertIndex", "INTEGER", true, 0));
        _columnsReceivedPacket.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsReceivedPacket.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceivedPacket = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceivedPacket = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceivedPacket = new TableInfo("ReceivedPacket", _columnsReceivedPacket, _foreignKeysReceivedPacket, _indicesReceivedPacket);
        final TableInfo _existingReceivedPacket = TableInfo.read(_db, "ReceivedPacket");
        if (! _infoReceivedPacket.equals(_existingReceivedPacket)) {
          throw new IllegalStateException("Migration didn't properly handle ReceivedPacket(com.brivibex.elstat.room.entities.ReceivedPacketRoom).\n"
                  + " Expected:\n" + _infoReceivedPacket + "\n"
                  + " Found:\n" + _existingReceivedPacket);
        }
        // ReceivedUnrequiredPacket matches ReceivedPacket's spec without `insertIndex`. An extra
        // column on either side fails the map equality.
        final HashMap<String, TableInfo.Column> _columnsReceivedUnrequiredPacket = new HashMap<String, TableInfo.Column>(6);
        _columnsReceivedUnrequiredPacket.put("packetId", new TableInfo.Column("packetId", "INTEGER", false, 1));
        _columnsReceivedUnrequiredPacket.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsReceivedUnrequiredPacket.put("procedureCode", new TableInfo.Column("procedureCode", "INTEGER", true, 0));
        _columnsReceivedUnrequiredPacket.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsReceivedUnrequiredPacket.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsReceivedUnrequiredPacket.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceivedUnrequiredPacket = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceivedUnrequiredPacket = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceivedUnrequiredPacket = new TableInfo("ReceivedUnrequiredPacket", _columnsReceivedUnrequiredPacket, _foreignKeysReceivedUnrequiredPacket, _indicesReceivedUnrequiredPacket);
        final TableInfo _existingReceivedUnrequiredPacket = TableInfo.read(_db, "ReceivedUnrequiredPacket");
        if (! _infoReceivedUnrequiredPacket.equals(_existingReceivedUnrequiredPacket)) {
          throw new IllegalStateException("Migration didn't properly handle ReceivedUnrequiredPacket(com.brivibex.elstat.room.entities.ReceivedUnrequiredPacketRoom).\n"
                  + " Expected:\n" + _infoReceivedUnrequiredPacket + "\n"
                  + " Found:\n" + _existingReceivedUnrequiredPacket);
        }
        // SendingData expects four columns, none flagged notNull apart from the key's position.
        final HashMap<String, TableInfo.Column> _columnsSendingData = new HashMap<String, TableInfo.Column>(4);
        _columnsSendingData.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsSendingData.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsSendingData.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsSendingData.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSendingData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSendingData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSendingData = new TableInfo("SendingData", _columnsSendingData, _foreignKeysSendingData, _indicesSendingData);
        final TableInfo _existingSendingData = TableInfo.read(_db, "SendingData");
        if (! _infoSendingData.equals(_existingSendingData)) {
          throw new IllegalStateException("Migration didn't properly handle SendingData(com.brivibex.elstat.room.entities.SendingDataRoom).\n"
                  + " Expected:\n" + _infoSendingData + "\n"
                  + " Found:\n" + _existingSendingData);
        }
        // UI_Trace expects `timestamp` instead of logTime. Because columns are matched by name,
        // `date` sitting third here does not matter.
        final HashMap<String, TableInfo.Column> _columnsUITrace = new HashMap<String, TableInfo.Column>(6);
        _columnsUITrace.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsUITrace.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        _columnsUITrace.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsUITrace.put("className", new TableInfo.Column("className", "TEXT", false, 0));
        _columnsUITrace.put("methodName", new TableInfo.Column("methodName", "TEXT", false, 0));
        _columnsUITrace.put("metaData", new TableInfo.Column("metaData", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUITrace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUITrace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUITrace = new TableInfo("UI_Trace", _columnsUITrace, _foreignKeysUITrace, _indicesUITrace);
        final TableInfo _existingUITrace = TableInfo.read(_db, "UI_Trace");
        if (! _infoUITrace.equals(_existingUITrace)) {
          throw new IllegalStateException("Migration didn't properly handle UI_Trace(com.brivibex.elstat.room.entities.UITraceRoom).\n"
                  + " Expected:\n" + _infoUITrace + "\n"
                  + " Found:\n" + _existingUITrace);
        }
      }
    }, "f1b062b053865c111fb6df5c9fcea04d", "028bf143700121e8433bba2bf48ad7f1");
    // Builds the helper configuration from the Room configuration's context and name. The callback
    // built above carries all of the schema logic.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the concrete SQLite helper is chosen outside
    // this class. This method just returns whatever that factory builds.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "CloudCall","CloudResponse","CloudConnectionError","MissingPacketsInfo","DeviceConnectionStateChanged","DeviceConnectionState","DeviceOperation","MergedMultiPacketResponse","MultiPacketInfo","NexoDeviceDiscovered","NexoDeviceMacChanged","ReceivedPacket","ReceivedUnrequiredPacket","SendingData","UI_Trace");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, because the
    // deletes and VACUUM below run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Starting the transaction inside the try pairs it with the endTransaction in finally. The
      // fifteen deletes either commit together or, if one throws, roll back together.
      super.beginTransaction();
      // DELETE leaves the AUTOINCREMENT counters in sqlite_sequence untouched. For example, if
      // CloudCall's highest id was 500, the next insert after a clear still gets 501 rather than
      // 1.
      _db.execSQL("DELETE FROM `CloudCall`");
      _db.execSQL("DELETE FROM `CloudResponse`");
      _db.execSQL("DELETE FROM `CloudConnectionError`");
      _db.execSQL("DELETE FROM `MissingPacketsInfo`");
      _db.execSQL("DELETE FROM `DeviceConnectionStateChanged`");
      _db.execSQL("DELETE FROM `DeviceConnectionState`");
      _db.execSQL("DELETE FROM `DeviceOperation`");
      _db.execSQL("DELETE FROM `MergedMultiPacketResponse`");
      _db.execSQL("DELETE FROM `MultiPacketInfo`");
      _db.execSQL("DELETE FROM `NexoDeviceDiscovered`");
      _db.execSQL("DELETE FROM `NexoDeviceMacChanged`");
      _db.execSQL("DELETE FROM `ReceivedPacket`");
      _db.execSQL("DELETE FROM `ReceivedUnrequiredPacket`");
      _db.execSQL("DELETE FROM `SendingData`");
      _db.execSQL("DELETE FROM `UI_Trace`");
      // Without this mark endTransaction rolls back. If the seventh DELETE throws, control skips
      // this line and the first six deletions are undone.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves the committed deletions into the main file before VACUUM
      // rewrites it. The returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If an outer transaction is still open, for
      // example when this runs inside runInTransaction, compaction is skipped and the deletes stay
      // part of that outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CloudCallDao cloudCallDao() {
    if (_cloudCallDao != null) {
      return _cloudCallDao;
    } else {
      synchronized(this) {
        // This second check, inside the lock, stops a second instance from being built when
        // another thread got there first.
        if(_cloudCallDao == null) {
          _cloudCallDao = new CloudCallDao_Impl(this);
        }
        return _cloudCallDao;
      }
    }
  }

  @Override
  public CloudConnectionErrorDao cloudConnectionErrorDao() {
    if (_cloudConnectionErrorDao != null) {
      return _cloudConnectionErrorDao;
    } else {
      synchronized(this) {
        if(_cloudConnectionErrorDao == null) {
          _cloudConnectionErrorDao = new CloudConnectionErrorDao_Impl(this);
        }
        return _cloudConnectionErrorDao;
      }
    }
  }

  @Override
  public CloudResponseDao cloudResponseDao() {
    if (_cloudResponseDao != null) {
      return _cloudResponseDao;
    } else {
      synchronized(this) {
        if(_cloudResponseDao == null) {
          _cloudResponseDao = new CloudResponseDao_Impl(this);
        }
        return _cloudResponseDao;
      }
    }
  }

  @Override
  public DeviceConnectionStateChangedDao deviceConnectionStateChangedDao() {
    if (_deviceConnectionStateChangedDao != null) {
      return _deviceConnectionStateChangedDao;
    } else {
      synchronized(this) {
        if(_deviceConnectionStateChangedDao == null) {
          _deviceConnectionStateChangedDao = new DeviceConnectionStateChangedDao_Impl(this);
        }
        return _deviceConnectionStateChangedDao;
      }
    }
  }

  @Override
  public DeviceConnectionStateDao deviceConnectionStateDao() {
    if (_deviceConnectionStateDao != null) {
      return _deviceConnectionStateDao;
    } else {
      synchronized(this) {
        if(_deviceConnectionStateDao == null) {
          _deviceConnectionStateDao = new DeviceConnectionStateDao_Impl(this);
        }
        return _deviceConnectionStateDao;
      }
    }
  }

  @Override
  public DeviceOperationDao deviceOperationDao() {
    if (_deviceOperationDao != null) {
      return _deviceOperationDao;
    } else {
      synchronized(this) {
        if(_deviceOperationDao == null) {
          _deviceOperationDao = new DeviceOperationDao_Impl(this);
        }
        return _deviceOperationDao;
      }
    }
  }

  @Override
  public MergedMultiPacketResponseDao mergedMultiPacketResponseDao() {
    if (_mergedMultiPacketResponseDao != null) {
      return _mergedMultiPacketResponseDao;
    } else {
      synchronized(this) {
        if(_mergedMultiPacketResponseDao == null) {
          _mergedMultiPacketResponseDao = new MergedMultiPacketResponseDao_Impl(this);
        }
        return _mergedMultiPacketResponseDao;
      }
    }
  }

  @Override
  public MissingPacketsInfoDao missingPacketsInfoDao() {
    if (_missingPacketsInfoDao != null) {
      return _missingPacketsInfoDao;
    } else {
      synchronized(this) {
        if(_missingPacketsInfoDao == null) {
          _missingPacketsInfoDao = new MissingPacketsInfoDao_Impl(this);
        }
        return _missingPacketsInfoDao;
      }
    }
  }

  @Override
  public MultiPacketInfoDao multiPacketInfoDao() {
    if (_multiPacketInfoDao != null) {
      return _multiPacketInfoDao;
    } else {
      synchronized(this) {
        if(_multiPacketInfoDao == null) {
          _multiPacketInfoDao = new MultiPacketInfoDao_Impl(this);
        }
        return _multiPacketInfoDao;
      }
    }
  }

  @Override
  public NexoDeviceDiscoveredDao nexoDeviceDiscoveredDao() {
    if (_nexoDeviceDiscoveredDao != null) {
      return _nexoDeviceDiscoveredDao;
    } else {
      synchronized(this) {
        if(_nexoDeviceDiscoveredDao == null) {
          _nexoDeviceDiscoveredDao = new NexoDeviceDiscoveredDao_Impl(this);
        }
        return _nexoDeviceDiscoveredDao;
      }
    }
  }

  @Override
  public NexoDeviceMacChangedDao nexoDeviceMacChangedDao() {
    if (_nexoDeviceMacChangedDao != null) {
      return _nexoDeviceMacChangedDao;
    } else {
      synchronized(this) {
        if(_nexoDeviceMacChangedDao == null) {
          _nexoDeviceMacChangedDao = new NexoDeviceMacChangedDao_Impl(this);
        }
        return _nexoDeviceMacChangedDao;
      }
    }
  }

  @Override
  public ReceivedPacketDao receivedPacketDao() {
    if (_receivedPacketDao != null) {
      return _receivedPacketDao;
    } else {
      synchronized(this) {
        if(_receivedPacketDao == null) {
          _receivedPacketDao = new ReceivedPacketDao_Impl(this);
        }
        return _receivedPacketDao;
      }
    }
  }

  @Override
  public ReceivedUnrequiredPacketDao receivedUnrequiredPacketDao() {
    if (_receivedUnrequiredPacketDao != null) {
      return _receivedUnrequiredPacketDao;
    } else {
      synchronized(this) {
        if(_receivedUnrequiredPacketDao == null) {
          _receivedUnrequiredPacketDao = new ReceivedUnrequiredPacketDao_Impl(this);
        }
        return _receivedUnrequiredPacketDao;
      }
    }
  }

  @Override
  public SendingDataDao sendingDataDao() {
    if (_sendingDataDao != null) {
      return _sendingDataDao;
    } else {
      synchronized(this) {
        if(_sendingDataDao == null) {
          _sendingDataDao = new SendingDataDao_Impl(this);
        }
        return _sendingDataDao;
      }
    }
  }

  @Override
  public UITraceDao uiTraceDao() {
    if (_uiTraceDao != null) {
      return _uiTraceDao;
    } else {
      synchronized(this) {
        if(_uiTraceDao == null) {
          _uiTraceDao = new UITraceDao_Impl(this);
        }
        return _uiTraceDao;
      }
    }
  }
}
