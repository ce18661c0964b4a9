/*
 * Implements the Room database for TrackerDatabase. createOpenHelper supplies a callback that
 * creates the logs table and Room's master table on first open, records the open connection and
 * starts invalidation tracking, then hands the callback to the configured SQLite helper factory.
 * logDao lazily builds one TrackerLogDao_Impl shared by all callers, and clearAllTables empties
 * logs in a transaction.
 */
package com.yy.android.yytracker.io.produce.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What room-compiler would generate for TrackerDatabase (version 1, one entity: TrackerLog in the
 * table `logs`). Room.databaseBuilder finds it by name.
 */
public final class TrackerDatabase_Impl extends TrackerDatabase {
  /**
   * Written into Room's master table on create and passed to RoomOpenHelper as both identity
   * hashes, which it compares with the stored value when an existing file is opened.
   */
  private static final String IDENTITY_HASH = "4a1c3f2b9e8d7c6b5a4f3e2d1c0b9a87";

  /**
   * volatile so the unlocked read in logDao sees a DAO fully built by another thread.
   */
  private volatile TrackerLogDao _trackerLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is the schema version; a file at another version goes through RoomOpenHelper's
    // migration handling.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the text primary key, so two logs with the same id cannot both be stored;
        // createTime and uploaded (a boolean as 0 or 1) are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` TEXT NOT NULL, `content` TEXT, `module` TEXT, `extra1` TEXT, `extra2` TEXT, `extra3` TEXT, `extra4` TEXT, `extra5` TEXT, `createTime` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `logs`");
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
        // Stored before the callbacks run, so they and the invalidation tracker set up next use
        // this connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "logs");
  }

  @Override
  public void clearAllTables() {
    // Room forbids database work on the main thread unless the builder allowed it, and throws here
    // in that case.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `logs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction: the checkpoint writes the freed pages back, and VACUUM, which
      // cannot run inside a transaction, only runs when no outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    return Collections.<Class<?>, List<Class<?>>>singletonMap(TrackerLogDao.class, TrackerLogDao_Impl.getRequiredConverters());
  }

  @Override
  public TrackerLogDao logDao() {
    // Lock-free fast path once the DAO exists; the synchronized block rechecks, so two first
    // callers still build only one.
    if (_trackerLogDao != null) {
      return _trackerLogDao;
    }
    synchronized (this) {
      if (_trackerLogDao == null) {
        _trackerLogDao = new TrackerLogDao_Impl(this);
      }
      return _trackerLogDao;
    }
  }
}
