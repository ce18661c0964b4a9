/*
 * Persists tracker log records in the SQLite table `logs` through Room and reads them back as
 * TrackerLog objects. The constructor builds three reusable statements on the shared RoomDatabase:
 * an insert-or-replace, an update keyed by id, and a delete of old uploaded rows. Batch inserts
 * and updates run inside one transaction each, so a failure rolls back the whole batch. Reads
 * either map every column strictly for rows not yet uploaded, or map whatever columns a
 * caller-built query returns. Each public method calls assertNotSuspendingTransaction before any
 * statement executes.
 */
package com.yy.android.yytracker.io.produce.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each method is synchronous and blocks the calling thread until the SQLite work finishes.
 */
public final class TrackerLogDao_Impl implements TrackerLogDao {
  /**
   * Shared by every statement and query here; it supplies the transactions and the pooled
   * statements that the methods acquire and release.
   */
  private final RoomDatabase __db;

  /**
   * Because the statement is INSERT OR REPLACE, inserting a log whose id already exists overwrites
   * that whole row rather than failing.
   */
  private final EntityInsertionAdapter<TrackerLog> __insertionAdapterOfTrackerLog;

  /**
   * Binds eleven parameters, the ten columns plus the id again for the WHERE clause, so a log
   * whose id matches no row changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<TrackerLog> __updateAdapterOfTrackerLog;

  /**
   * One compiled DELETE that is shared across calls; deleteExpired must acquire it and release it
   * in pairs, or the statement cannot be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public TrackerLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackerLog = new EntityInsertionAdapter<TrackerLog>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 10 used below, so adding or moving a
        // column means changing both together.
        return "INSERT OR REPLACE INTO `logs` (`id`,`content`,`module`,`extra1`,`extra2`,`extra3`,`extra4`,`extra5`,`createTime`,`uploaded`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerLog value) {
        // Each nullable string field takes this branch: null is bound explicitly as SQL NULL, and
        // any other value goes through bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
        if (value.getModule() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getModule());
        }
        if (value.getExtra1() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExtra1());
        }
        if (value.getExtra2() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExtra2());
        }
        if (value.getExtra3() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExtra3());
        }
        if (value.getExtra4() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExtra4());
        }
        if (value.getExtra5() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtra5());
        }
        stmt.bindLong(9, value.getCreateTime());
        // Booleans are stored as integers, 1 for true and 0 for false. The delete statement
        // matches uploaded = 1, and the readers treat any nonzero value as true.
        final int _tmp = value.getUploaded() ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    this.__updateAdapterOfTrackerLog = new EntityDeletionOrUpdateAdapter<TrackerLog>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `logs` SET `id` = ?,`content` = ?,`module` = ?,`extra1` = ?,`extra2` = ?,`extra3` = ?,`extra4` = ?,`extra5` = ?,`createTime` = ?,`uploaded` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerLog value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
        if (value.getModule() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getModule());
        }
        if (value.getExtra1() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExtra1());
        }
        if (value.getExtra2() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExtra2());
        }
        if (value.getExtra3() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExtra3());
        }
        if (value.getExtra4() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExtra4());
        }
        if (value.getExtra5() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtra5());
        }
        stmt.bindLong(9, value.getCreateTime());
        final int _tmp = value.getUploaded() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        // The eleventh parameter repeats the id for WHERE `id` = ?, so the row is found by the id
        // the object already carries and that id is written back unchanged.
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery takes at most `limit` uploaded rows older than `expire`, oldest first. For
        // example, with expire=1000, limit=2 and uploaded rows at createTime 500, 700 and 900,
        // only the rows at 500 and 700 go. Rows with uploaded = 0, or with createTime >= expire,
        // are never deleted. In SQLite a negative LIMIT means no limit.
        final String _query = "DELETE FROM logs WHERE id IN ( SELECT id FROM logs WHERE uploaded = 1 AND createTime <  ? ORDER BY createTime ASC LIMIT ?)";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<TrackerLog> logs) {
    // Wrapping the whole list in one transaction makes it all-or-nothing. If any row throws,
    // setTransactionSuccessful is skipped, and endTransaction in finally rolls the batch back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackerLog.insert(logs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<TrackerLog> logs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per element; the returned count of changed rows is
      // discarded, so missing ids go unnoticed.
      __updateAdapterOfTrackerLog.handleMultiple(logs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExpired(final long expire, final int limit) {
    __db.assertNotSuspendingTransaction();
    // The pooled statement is bound before the transaction opens. It is released in finally so the
    // next caller can acquire it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
    int _argIndex = 1;
    // Parameter 1 is the createTime cutoff and parameter 2 is the row cap, in the order they
    // appear in the query.
    _stmt.bindLong(_argIndex, expire);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, limit);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpired.release(_stmt);
    }
  }

  @Override
  public List<TrackerLog> queryRaw(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The caller supplies the SQL, so rows are mapped by column name through cursorToLog, which
    // tolerates projections that lack some columns.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // The list is presized from the cursor's row count.
      final List<TrackerLog> _result = new ArrayList<TrackerLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackerLog _item = cursorToLog(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public int count() {
    // COUNT(*) always yields exactly one row, so the fallback to 0 below only matters if the
    // cursor comes back empty.
    final String _sql = "SELECT COUNT(*) AS NUM FROM logs";
    // The query object comes from a pool, and its release in finally returns it whether or not the
    // read succeeds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TrackerLog> queryPending(final int limit) {
    // There is no ORDER BY, so which pending rows fill the limit is up to SQLite; callers cannot
    // rely on oldest-first here.
    final String _sql = "SELECT * FROM logs WHERE uploaded = 0 LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Unlike cursorToLog, these lookups throw if a column is absent, which is safe because
      // SELECT * on `logs` returns every column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfExtra3 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra3");
      final int _cursorIndexOfExtra4 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra4");
      final int _cursorIndexOfExtra5 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra5");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final List<TrackerLog> _result = new ArrayList<TrackerLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackerLog _item;
        _item = new TrackerLog();
        final String _tmpId;
        // A SQL NULL stays a Java null instead of being read as a string.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpModule;
        if (_cursor.isNull(_cursorIndexOfModule)) {
          _tmpModule = null;
        } else {
          _tmpModule = _cursor.getString(_cursorIndexOfModule);
        }
        _item.setModule(_tmpModule);
        final String _tmpExtra1;
        if (_cursor.isNull(_cursorIndexOfExtra1)) {
          _tmpExtra1 = null;
        } else {
          _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        }
        _item.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        if (_cursor.isNull(_cursorIndexOfExtra2)) {
          _tmpExtra2 = null;
        } else {
          _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        }
        _item.setExtra2(_tmpExtra2);
        final String _tmpExtra3;
        if (_cursor.isNull(_cursorIndexOfExtra3)) {
          _tmpExtra3 = null;
        } else {
          _tmpExtra3 = _cursor.getString(_cursorIndexOfExtra3);
        }
        _item.setExtra3(_tmpExtra3);
        final String _tmpExtra4;
        if (_cursor.isNull(_cursorIndexOfExtra4)) {
          _tmpExtra4 = null;
        } else {
          _tmpExtra4 = _cursor.getString(_cursorIndexOfExtra4);
        }
        _item.setExtra4(_tmpExtra4);
        final String _tmpExtra5;
        if (_cursor.isNull(_cursorIndexOfExtra5)) {
          _tmpExtra5 = null;
        } else {
          _tmpExtra5 = _cursor.getString(_cursorIndexOfExtra5);
        }
        _item.setExtra5(_tmpExtra5);
        final long _tmpCreateTime;
        // createTime is a primitive long, so it needs no null branch.
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final boolean _tmpUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploaded);
        // Any nonzero stored value maps to true, matching the 1/0 encoding used when writing.
        _tmpUploaded = _tmp != 0;
        _item.setUploaded(_tmpUploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Columns missing from the cursor are left unset on the entity.
  private TrackerLog cursorToLog(final Cursor _cursor) {
    // getColumnIndex returns -1 when the query did not select that column; the checks below use
    // this to skip the field.
    final int _cursorIndexOfId = _cursor.getColumnIndex("id");
    final int _cursorIndexOfContent = _cursor.getColumnIndex("content");
    final int _cursorIndexOfModule = _cursor.getColumnIndex("module");
    final int _cursorIndexOfExtra1 = _cursor.getColumnIndex("extra1");
    final int _cursorIndexOfExtra2 = _cursor.getColumnIndex("extra2");
    final int _cursorIndexOfExtra3 = _cursor.getColumnIndex("extra3");
    final int _cursorIndexOfExtra4 = _cursor.getColumnIndex("extra4");
    final int _cursorIndexOfExtra5 = _cursor.getColumnIndex("extra5");
    final int _cursorIndexOfCreateTime = _cursor.getColumnIndex("createTime");
    final int _cursorIndexOfUploaded = _cursor.getColumnIndex("uploaded");
    final TrackerLog _item;
    _item = new TrackerLog();
    // An absent column leaves the field at the TrackerLog default, while a present column holding
    // NULL sets the field to null explicitly.
    if (_cursorIndexOfId != -1) {
      final String _tmpId;
      if (_cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = _cursor.getString(_cursorIndexOfId);
      }
      _item.setId(_tmpId);
    }
    if (_cursorIndexOfContent != -1) {
      final String _tmpContent;
      if (_cursor.isNull(_cursorIndexOfContent)) {
        _tmpContent = null;
      } else {
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
      }
      _item.setContent(_tmpContent);
    }
    if (_cursorIndexOfModule != -1) {
      final String _tmpModule;
      if (_cursor.isNull(_cursorIndexOfModule)) {
        _tmpModule = null;
      } else {
        _tmpModule = _cursor.getString(_cursorIndexOfModule);
      }
      _item.setModule(_tmpModule);
    }
    if (_cursorIndexOfExtra1 != -1) {
      final String _tmpExtra1;
      if (_cursor.isNull(_cursorIndexOfExtra1)) {
        _tmpExtra1 = null;
      } else {
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
      }
      _item.setExtra1(_tmpExtra1);
    }
    if (_cursorIndexOfExtra2 != -1) {
      final String _tmpExtra2;
      if (_cursor.isNull(_cursorIndexOfExtra2)) {
        _tmpExtra2 = null;
      } else {
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
      }
      _item.setExtra2(_tmpExtra2);
    }
    if (_cursorIndexOfExtra3 != -1) {
      final String _tmpExtra3;
      if (_cursor.isNull(_cursorIndexOfExtra3)) {
        _tmpExtra3 = null;
      } else {
        _tmpExtra3 = _cursor.getString(_cursorIndexOfExtra3);
      }
      _item.setExtra3(_tmpExtra3);
    }
    if (_cursorIndexOfExtra4 != -1) {
      final String _tmpExtra4;
      if (_cursor.isNull(_cursorIndexOfExtra4)) {
        _tmpExtra4 = null;
      } else {
        _tmpExtra4 = _cursor.getString(_cursorIndexOfExtra4);
      }
      _item.setExtra4(_tmpExtra4);
    }
    if (_cursorIndexOfExtra5 != -1) {
      final String _tmpExtra5;
      if (_cursor.isNull(_cursorIndexOfExtra5)) {
        _tmpExtra5 = null;
      } else {
        _tmpExtra5 = _cursor.getString(_cursorIndexOfExtra5);
      }
      _item.setExtra5(_tmpExtra5);
    }
    // A query that omits createTime leaves the entity's default value, not 0 read from the
    // database.
    if (_cursorIndexOfCreateTime != -1) {
      final long _tmpCreateTime;
      _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
      _item.setCreateTime(_tmpCreateTime);
    }
    // A query without the uploaded column leaves the flag at the entity default, so filtering on
    // it with such rows may mislead.
    if (_cursorIndexOfUploaded != -1) {
      final boolean _tmpUploaded;
      final int _tmp;
      _tmp = _cursor.getInt(_cursorIndexOfUploaded);
      _tmpUploaded = _tmp != 0;
      _item.setUploaded(_tmpUploaded);
    }
    return _item;
  }

  /**
   * Returns an empty list because every column maps to a string, a long or an integer-encoded
   * boolean, so no type converters are involved.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
