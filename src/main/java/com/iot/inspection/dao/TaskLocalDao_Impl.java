/*
 * Implements TaskLocalDao on a Room database, storing TaskLocalEntity objects as rows with the
 * columns taskId, state, local, startTimeStamp and duration. One LocalEntityConverter is shared by
 * the insert and update binders and by both readers, so the local value is turned into text on
 * write and parsed back on read in the same way. Each write runs inside its own transaction on the
 * database. Each read acquires a query, maps cursor rows onto new entities, and closes the cursor
 * and releases the query in a finally block.
 */
package com.iot.inspection.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.iot.inspection.db.LocalEntityConverter;
import com.iot.inspection.db.TaskLocalEntity;

import java.util.ArrayList;
import java.util.List;

public final class TaskLocalDao_Impl implements TaskLocalDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTaskLocalEntity;

  /**
   * localToString is used when binding and stringToLocal when reading; a null string from the
   * converter is bound as SQL NULL.
   */
  private final LocalEntityConverter __localEntityConverter = new LocalEntityConverter();

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTaskLocalEntity;

  public TaskLocalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskLocalEntity = new EntityInsertionAdapter<TaskLocalEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that conflicts with the new one is deleted and the new row
        // written, so addTaskLocal acts as an upsert rather than failing on a conflict.
        return "INSERT OR REPLACE INTO `TaskLocalEntity`(`taskId`,`state`,`local`,`startTimeStamp`,`duration`) VALUES (?,?,?,?,?)";
      }

      // Bind indexes 1 to 5 must follow the column order in the INSERT text; the int state is
      // widened to a long for binding.
      @Override
      public void bind(SupportSQLiteStatement stmt, TaskLocalEntity value) {
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        stmt.bindLong(2, value.getState());
        final String _tmp;
        _tmp = __localEntityConverter.localToString(value.getLocal());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getStartTimeStamp());
        stmt.bindLong(5, value.getDuration());
      }
    };
    this.__updateAdapterOfTaskLocalEntity = new EntityDeletionOrUpdateAdapter<TaskLocalEntity>(__db) {
      @Override
      public String createQuery() {
        // The sixth placeholder is the WHERE key, filled from the same getTaskId as the first, so
        // a row is matched by the entity's current id and the id itself is not changed.
        return "UPDATE OR REPLACE `TaskLocalEntity` SET `taskId` = ?,`state` = ?,`local` = ?,`startTimeStamp` = ?,`duration` = ? WHERE `taskId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskLocalEntity value) {
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        stmt.bindLong(2, value.getState());
        final String _tmp;
        _tmp = __localEntityConverter.localToString(value.getLocal());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getStartTimeStamp());
        stmt.bindLong(5, value.getDuration());
        // Binds the WHERE key; if it is null, the comparison taskId = NULL never matches and no
        // row is updated.
        if (value.getTaskId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTaskId());
        }
      }
    };
  }

  @Override
  public void addTaskLocal(final TaskLocalEntity infor) {
    // Work between beginTransaction and endTransaction is committed only if
    // setTransactionSuccessful was reached; an exception from insert rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskLocalEntity.insert(infor);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTaskLocal(final TaskLocalEntity infor) {
    __db.beginTransaction();
    try {
      // handle only runs the UPDATE, so an entity whose taskId has no row is not inserted;
      // addTaskLocal is needed for that.
      __updateAdapterOfTaskLocalEntity.handle(infor);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TaskLocalEntity> getAllTaskLocal() {
    // SQLite matches table names without regard to case, so this upper-case name reads the
    // TaskLocalEntity table.
    final String _sql = "SELECT * FROM TASKLOCALENTITY";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is absent.
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfLocal = _cursor.getColumnIndexOrThrow("local");
      final int _cursorIndexOfStartTimeStamp = _cursor.getColumnIndexOrThrow("startTimeStamp");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      // An empty table yields an empty list, not null.
      final List<TaskLocalEntity> _result = new ArrayList<TaskLocalEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskLocalEntity _item;
        _item = new TaskLocalEntity();
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setState(_tmpState);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLocal);
        _item.setLocal(__localEntityConverter.stringToLocal(_tmp));
        final long _tmpStartTimeStamp;
        _tmpStartTimeStamp = _cursor.getLong(_cursorIndexOfStartTimeStamp);
        _item.setStartTimeStamp(_tmpStartTimeStamp);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TaskLocalEntity queryTask(final String id) {
    final String _sql = "SELECT * FROM  TASKLOCALENTITY WHERE taskId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds NULL, and since NULL never equals anything in SQL, the query finds no row
    // and null is returned.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfLocal = _cursor.getColumnIndexOrThrow("local");
      final int _cursorIndexOfStartTimeStamp = _cursor.getColumnIndexOrThrow("startTimeStamp");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final TaskLocalEntity _result;
      // Only the first row of the result is mapped; with no matching row the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new TaskLocalEntity();
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        _result.setTaskId(_tmpTaskId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _result.setState(_tmpState);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLocal);
        _result.setLocal(__localEntityConverter.stringToLocal(_tmp));
        final long _tmpStartTimeStamp;
        _tmpStartTimeStamp = _cursor.getLong(_cursorIndexOfStartTimeStamp);
        _result.setStartTimeStamp(_tmpStartTimeStamp);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
