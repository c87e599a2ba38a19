/*
 * Room database holding one table, TaskLocalEntity, keyed by taskId. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and checks that table inside the SQLite helper that
 * the configuration's factory builds under the configured file name. On open, the delegate hands
 * the database to the invalidation tracker, which watches TaskLocalEntity. localDao hands out one
 * DAO built on first use, and clearAllTables empties the table and compacts the file.
 */
package com.iot.inspection.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.iot.inspection.dao.TaskLocalDao;
import com.iot.inspection.dao.TaskLocalDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDataBase_Impl extends AppDataBase {
  /**
   * Volatile, so the double-checked locking in localDao cannot hand another thread a DAO reference
   * before its construction is visible.
   */
  private volatile TaskLocalDao _taskLocalDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the same identity hash is passed as both the current and the legacy hash,
    // and RoomOpenHelper compares them with what room_master_table holds when the file opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run on a file that already has the table; local is the only
        // column that may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskLocalEntity` (`taskId` TEXT NOT NULL, `state` INTEGER NOT NULL, `local` TEXT, `startTimeStamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, PRIMARY KEY(`taskId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE with a fixed id keeps room_master_table at one row, however often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ff05544893df9d08a26c50979b1f2399')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `TaskLocalEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker and the callbacks run, so they see the database that
        // has just opened.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTaskLocalEntity = new HashMap<String, TableInfo.Column>(5);
        // The column arguments are the name, the type affinity, the not-null flag, the position in
        // the primary key (1 for taskId, 0 for each other column) and the default value.
        _columnsTaskLocalEntity.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskLocalEntity.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskLocalEntity.put("local", new TableInfo.Column("local", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskLocalEntity.put("startTimeStamp", new TableInfo.Column("startTimeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskLocalEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskLocalEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskLocalEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskLocalEntity = new TableInfo("TaskLocalEntity", _columnsTaskLocalEntity, _foreignKeysTaskLocalEntity, _indicesTaskLocalEntity);
        // Reads the schema the file actually has; any difference in columns, keys or indices gives
        // an invalid result whose message lists both, and opening fails with it.
        final TableInfo _existingTaskLocalEntity = TableInfo.read(_db, "TaskLocalEntity");
        if (! _infoTaskLocalEntity.equals(_existingTaskLocalEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskLocalEntity(com.iot.inspection.db.TaskLocalEntity).\n"
                  + " Expected:\n" + _infoTaskLocalEntity + "\n"
                  + " Found:\n" + _existingTaskLocalEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ff05544893df9d08a26c50979b1f2399", "ff05544893df9d08a26c50979b1f2399");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TaskLocalEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TaskLocalEntity`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction in finally rolls the DELETE back if it threw; the checkpoint and VACUUM
      // come after it because VACUUM cannot run inside a transaction, and inTransaction() skips
      // VACUUM while the caller still holds an outer transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TaskLocalDao localDao() {
    // Fast path without locking; the second null check inside synchronized stops two threads that
    // both saw null from building two DAOs.
    if (_taskLocalDao != null) {
      return _taskLocalDao;
    } else {
      synchronized(this) {
        if(_taskLocalDao == null) {
          _taskLocalDao = new TaskLocalDao_Impl(this);
        }
        return _taskLocalDao;
      }
    }
  }
}
