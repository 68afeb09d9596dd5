/*
 * Defines the SQLite schema for seven tables and acts as the Room database behind the DAO
 * interfaces. createOpenHelper wraps a delegate whose create, drop, pre-migrate and validate steps
 * Room runs as it opens or upgrades the file; onOpen stores the opened database and starts
 * invalidation tracking. Each DAO getter builds its implementation once, on first call, and passes
 * it this database. clearAllTables empties every table in one transaction and then compacts the
 * file. createInvalidationTracker names the same seven tables, so observers hear of changes to any
 * of them.
 */
package com.telnevia.mobile.data.database;

import dao.CurrentSongDao;
import dao.DownloadDao;
import dao.DownloadStatusDao;
import com.telnevia.mobile.data.database.DownloadStatusDao_Impl;
import dao.FavoritesDao;
import com.telnevia.mobile.data.database.FavoritesDao_Impl;
import dao.PlaylistDao;
import com.telnevia.mobile.data.database.PlaylistDao_Impl;
import dao.UserDao;
import dao.UserSearchesDao;

import android.database.Cursor;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds one lazily created instance per DAO type and builds the schema callback in
 * createOpenHelper; all seven tables are created, dropped and checked in the same fixed order.
 */
public final class TelneViaDatabase_Impl extends TelneViaDatabase {
  /**
   * Volatile so that an instance stored under the lock in getUserDao is fully visible to threads
   * that read it on the unlocked fast path; null until the first call.
   */
  private volatile UserDao _userDao;

  /**
   * Set once by getFavoritesDao under the lock on this database; null until then.
   */
  private volatile FavoritesDao _favoritesDao;

  /**
   * Set once by getPlaylistDao under the lock on this database; null until then.
   */
  private volatile PlaylistDao _playlistDao;

  /**
   * Set once by getCurrentSongDao under the lock on this database; null until then.
   */
  private volatile CurrentSongDao _currentSongDao;

  /**
   * Set once by getDownloadDao under the lock on this database; null until then.
   */
  private volatile DownloadDao _downloadDao;

  /**
   * Set once by getUserSearchesDao under the lock on this database; null until then.
   */
  private volatile UserSearchesDao _userSearchesDao;

  /**
   * Set once by getDownloadStatusDao under the lock on this database; null until then.
   */
  private volatile DownloadStatusDao _downloadStatusDao;

  /**
   * Wraps the create, drop, open and check steps in one callback and returns the helper that
   * config.sqliteOpenHelperFactory builds from it.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 12 passed to the delegate is the schema version. The first hash string after the
    // delegate must match the one that createAllTables writes into room_master_table, because
    // RoomOpenHelper compares it with the stored value when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run on a file that already has some of the tables without
        // failing. Every column is NOT NULL, so inserts that carry a null for any field are
        // rejected by SQLite.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userAssets` TEXT NOT NULL, `email` TEXT NOT NULL, `id` INTEGER NOT NULL, `registrationDate` INTEGER NOT NULL, `username` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`fId` INTEGER NOT NULL, `favorite` TEXT NOT NULL, PRIMARY KEY(`fId`))");
        // Only this table gets AUTOINCREMENT, so its ids are assigned by SQLite and are not reused
        // after rows are deleted; the other tables take their primary keys from the inserted
        // values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_searches` (`search` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`downloadId` INTEGER NOT NULL, `mixtapeId` INTEGER NOT NULL, `trackId` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, PRIMARY KEY(`downloadId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_status` (`mixtapeId` INTEGER NOT NULL, `status` INTEGER NOT NULL, `trackListSize` INTEGER NOT NULL, PRIMARY KEY(`mixtapeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `current_song` (`currentSongId` INTEGER NOT NULL, PRIMARY KEY(`currentSongId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`pId` INTEGER NOT NULL, `isFavoritePlaylist` INTEGER NOT NULL, `playlist` TEXT NOT NULL, PRIMARY KEY(`pId`))");
        // The master table holds the identity hash that later opens check against the hash passed
        // to RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE under the fixed id keeps a single row, so running creation again
        // overwrites the hash rather than adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2a77fe24777006d41661e892848d309f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops run in the same table order as creation; IF EXISTS keeps a drop of a missing table
        // from throwing.
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `favorites`");
        _db.execSQL("DROP TABLE IF EXISTS `user_searches`");
        _db.execSQL("DROP TABLE IF EXISTS `downloads`");
        _db.execSQL("DROP TABLE IF EXISTS `download_status`");
        _db.execSQL("DROP TABLE IF EXISTS `current_song`");
        _db.execSQL("DROP TABLE IF EXISTS `playlists`");
        if (TelneViaDatabase_Impl.this.mCallbacks != null) {
          // Registered callbacks must not be null
          for (int _i = 0, _size = TelneViaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(TelneViaDatabase_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Any null entry among the registered callbacks makes this throw NullPointerException
        // while the database is being created.
        if (TelneViaDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TelneViaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(TelneViaDatabase_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored before the tracker is initialised, since the tracker setup
        // works on this same handle.
        TelneViaDatabase_Impl.this.mDatabase = _db;
        // Done on every open so that the tracker is bound to the connection now in use.
        TelneViaDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (TelneViaDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TelneViaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(TelneViaDatabase_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drop leftover FTS content sync triggers
        final ArrayList<String> _existingTriggers = new ArrayList<String>();
        // Reads every trigger name in the schema, whichever table it belongs to; the prefix check
        // below picks out only the ones to drop.
        Cursor _cursor = _db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
          while (_cursor.moveToNext()) {
            _existingTriggers.add(_cursor.getString(0));
          }
        } finally {
          // The cursor is closed in finally, and all names are collected before any DROP runs, so
          // the schema is not changed while a cursor over sqlite_master is still open.
          _cursor.close();
        }
        for (String _trigger : _existingTriggers) {
          if (_trigger.startsWith("room_fts_content_sync_")) {
            // IF EXISTS means a trigger already removed by an earlier drop does not make this
            // fail.
            _db.execSQL("DROP TRIGGER IF EXISTS " + _trigger);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, whether NOT NULL, and its position in the primary key,
        // where 0 means not part of the key and 1 means the first key column; id is the only key
        // column here.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(5);
        _columnsUser.put("userAssets", new TableInfo.Column("userAssets", "TEXT", true, 0, null, 1));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, 1));
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUser.put("registrationDate", new TableInfo.Column("registrationDate", "INTEGER", true, 0, null, 1));
        _columnsUser.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // TableInfo.read builds the same description from the file as it is on disk, so equals
        // compares the expected layout with the actual one.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        // Validation stops at the first table that differs and returns false with both layouts in
        // the message; later tables are then not checked.
        if (!_infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(com.telnevia.mobile.data.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsFavorites = new HashMap<String, TableInfo.Column>(2);
        _columnsFavorites.put("fId", new TableInfo.Column("fId", "INTEGER", true, 1, null, 1));
        _columnsFavorites.put("favorite", new TableInfo.Column("favorite", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorites = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorites = new TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites);
        final TableInfo _existingFavorites = TableInfo.read(_db, "favorites");
        if (!_infoFavorites.equals(_existingFavorites)) {
          return new RoomOpenHelper.ValidationResult(false, "favorites(com.telnevia.mobile.data.model.LocalFavorite).\n"
                  + " Expected:\n" + _infoFavorites + "\n"
                  + " Found:\n" + _existingFavorites);
        }
        final HashMap<String, TableInfo.Column> _columnsUserSearches = new HashMap<String, TableInfo.Column>(2);
        _columnsUserSearches.put("search", new TableInfo.Column("search", "TEXT", true, 0, null, 1));
        // The id column is described only as INTEGER, NOT NULL and key position 1, so this check
        // does not tell AUTOINCREMENT apart from a plain integer key.
        _columnsUserSearches.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserSearches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserSearches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserSearches = new TableInfo("user_searches", _columnsUserSearches, _foreignKeysUserSearches, _indicesUserSearches);
        final TableInfo _existingUserSearches = TableInfo.read(_db, "user_searches");
        if (!_infoUserSearches.equals(_existingUserSearches)) {
          return new RoomOpenHelper.ValidationResult(false, "user_searches(com.telnevia.mobile.data.model.UserSearches).\n"
                  + " Expected:\n" + _infoUserSearches + "\n"
                  + " Found:\n" + _existingUserSearches);
        }
        // Four columns, with downloadId as the only key column and mixtapeId, trackId and
        // isCompleted all outside the key.
        final HashMap<String, TableInfo.Column> _columnsDownloads = new HashMap<String, TableInfo.Column>(4);
        _columnsDownloads.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 1, null, 1));
        _columnsDownloads.put("mixtapeId", new TableInfo.Column("mixtapeId", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("trackId", new TableInfo.Column("trackId", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("isCompleted", new TableInfo.Column("isCompleted", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloads = new TableInfo("downloads", _columnsDownloads, _foreignKeysDownloads, _indicesDownloads);
        final TableInfo _existingDownloads = TableInfo.read(_db, "downloads");
        if (!_infoDownloads.equals(_existingDownloads)) {
          return new RoomOpenHelper.ValidationResult(false, "downloads(com.telnevia.mobile.data.model.Download).\n"
                  + " Expected:\n" + _infoDownloads + "\n"
                  + " Found:\n" + _existingDownloads);
        }
        final HashMap<String, TableInfo.Column> _columnsDownloadStatus = new HashMap<String, TableInfo.Column>(3);
        // Here mixtapeId is the primary key, so this table keeps at most one row per mixtapeId,
        // unlike downloads where mixtapeId may repeat.
        _columnsDownloadStatus.put("mixtapeId", new TableInfo.Column("mixtapeId", "INTEGER", true, 1, null, 1));
        _columnsDownloadStatus.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsDownloadStatus.put("trackListSize", new TableInfo.Column("trackListSize", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadStatus = new TableInfo("download_status", _columnsDownloadStatus, _foreignKeysDownloadStatus, _indicesDownloadStatus);
        final TableInfo _existingDownloadStatus = TableInfo.read(_db, "download_status");
        if (!_infoDownloadStatus.equals(_existingDownloadStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "download_status(com.telnevia.mobile.data.model.DownloadStatus).\n"
                  + " Expected:\n" + _infoDownloadStatus + "\n"
                  + " Found:\n" + _existingDownloadStatus);
        }
        final HashMap<String, TableInfo.Column> _columnsCurrentSong = new HashMap<String, TableInfo.Column>(1);
        // A one-column table whose single column is also its key, so duplicate ids cannot be
        // stored.
        _columnsCurrentSong.put("currentSongId", new TableInfo.Column("currentSongId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentSong = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCurrentSong = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCurrentSong = new TableInfo("current_song", _columnsCurrentSong, _foreignKeysCurrentSong, _indicesCurrentSong);
        final TableInfo _existingCurrentSong = TableInfo.read(_db, "current_song");
        if (!_infoCurrentSong.equals(_existingCurrentSong)) {
          return new RoomOpenHelper.ValidationResult(false, "current_song(com.telnevia.mobile.data.model.CurrentSongPlaying).\n"
                  + " Expected:\n" + _infoCurrentSong + "\n"
                  + " Found:\n" + _existingCurrentSong);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylists = new HashMap<String, TableInfo.Column>(3);
        _columnsPlaylists.put("pId", new TableInfo.Column("pId", "INTEGER", true, 1, null, 1));
        _columnsPlaylists.put("isFavoritePlaylist", new TableInfo.Column("isFavoritePlaylist", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("playlist", new TableInfo.Column("playlist", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylists = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylists = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylists = new TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
        final TableInfo _existingPlaylists = TableInfo.read(_db, "playlists");
        if (!_infoPlaylists.equals(_existingPlaylists)) {
          return new RoomOpenHelper.ValidationResult(false, "playlists(com.telnevia.mobile.data.model.LocalPlaylist).\n"
                  + " Expected:\n" + _infoPlaylists + "\n"
                  + " Found:\n" + _existingPlaylists);
        }
        // Reached only when all seven tables match their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2a77fe24777006d41661e892848d309f", "b4fc90d95509a614463b6eaed492aa09");
    // The helper is built for the file named in config.name within config.context, with the
    // RoomOpenHelper above as its callback.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory from the configuration decides which SupportSQLiteOpenHelper implementation is
    // returned.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries,
    // because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes share one transaction, so if any fails and setTransactionSuccessful is
      // not reached, endTransaction rolls the whole batch back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `favorites`");
      _db.execSQL("DELETE FROM `user_searches`");
      _db.execSQL("DELETE FROM `downloads`");
      _db.execSQL("DELETE FROM `download_status`");
      _db.execSQL("DELETE FROM `current_song`");
      _db.execSQL("DELETE FROM `playlists`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction is ended even when a delete throws.
      super.endTransaction();
      // A full checkpoint moves write-ahead log pages back into the main file; the returned cursor
      // is closed at once, as only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped if an outer transaction is still
      // open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views for the
    // tracker to map onto base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These table names must match those in the schema; a table left out here would change without
    // telling any observer.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","favorites","user_searches","downloads","download_status","current_song","playlists");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO maps to an empty list, meaning none of them needs a type converter to be supplied
    // when the database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, Collections.emptyList());
    _typeConvertersMap.put(FavoritesDao.class, Collections.emptyList());
    _typeConvertersMap.put(PlaylistDao.class, Collections.emptyList());
    _typeConvertersMap.put(CurrentSongDao.class, Collections.emptyList());
    _typeConvertersMap.put(DownloadDao.class, Collections.emptyList());
    _typeConvertersMap.put(UserSearchesDao.class, Collections.emptyList());
    _typeConvertersMap.put(DownloadStatusDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public UserDao getUserDao() {
    // Fast path without locking once the instance exists.
    if (_userDao != null) {
      return _userDao;
    } else {
      // The lock on this database plus the second null check ensure only one UserDao_Impl is ever
      // created, even when several threads miss the fast path together.
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public DownloadDao getDownloadDao() {
    // Same double-checked pattern: the unlocked read returns an existing instance, and the locked
    // block creates it at most once.
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new DownloadDao_Impl(this);
        }
        return _downloadDao;
      }
    }
  }

  @Override
  public FavoritesDao getFavoritesDao() {
    // Same double-checked pattern: the unlocked read returns an existing instance, and the locked
    // block creates it at most once.
    if (_favoritesDao != null) {
      return _favoritesDao;
    } else {
      synchronized(this) {
        if(_favoritesDao == null) {
          _favoritesDao = new FavoritesDao_Impl(this);
        }
        return _favoritesDao;
      }
    }
  }

  @Override
  public DownloadStatusDao getDownloadStatusDao() {
    // Same double-checked pattern: the unlocked read returns an existing instance, and the locked
    // block creates it at most once.
    if (_downloadStatusDao != null) {
      return _downloadStatusDao;
    } else {
      synchronized(this) {
        if(_downloadStatusDao == null) {
          _downloadStatusDao = new DownloadStatusDao_Impl(this);
        }
        return _downloadStatusDao;
      }
    }
  }

  @Override
  public PlaylistDao getPlaylistDao() {
    // Same double-checked pattern: the unlocked read returns an existing instance, and the locked
    // block creates it at most once.
    if (_playlistDao != null) {
      return _playlistDao;
    } else {
      synchronized(this) {
        if(_playlistDao == null) {
          _playlistDao = new PlaylistDao_Impl(this);
        }
        return _playlistDao;
      }
    }
  }

  @Override
  public CurrentSongDao getCurrentSongDao() {
    // Same double-checked pattern: the unlocked read returns an existing instance, and the locked
    // block creates it at most once.
    if (_currentSongDao != null) {
      return _currentSongDao;
    } else {
      synchronized(this) {
        if(_currentSongDao == null) {
          _currentSongDao = new CurrentSongDao_Impl(this);
        }
        return _currentSongDao;
      }
    }
  }

  @Override
  public UserSearchesDao getUserSearchesDao() {
    // Same double-checked pattern: the unlocked read returns an existing instance, and the locked
    // block creates it at most once.
    if (_userSearchesDao != null) {
      return _userSearchesDao;
    } else {
      synchronized(this) {
        if(_userSearchesDao == null) {
          _userSearchesDao = new UserSearchesDao_Impl(this);
        }
        return _userSearchesDao;
      }
    }
  }
}
