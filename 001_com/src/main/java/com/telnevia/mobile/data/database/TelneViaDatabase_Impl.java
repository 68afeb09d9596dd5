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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds one lazily created instance per DAO type and builds the schema callback in f; all seven
 * tables are created, dropped and checked in the same fixed order.
 */
public final class TelneViaDatabase_Impl extends TelneViaDatabase {
  /**
   * Each DAO field is volatile so the unlocked read in its getter sees a fully built instance
   * written under the lock by another thread.
   */
  private volatile UserDao _userDao;

  private volatile FavoritesDao _favoritesDao;

  private volatile PlaylistDao _playlistDao;

  private volatile CurrentSongDao _currentSongDao;

  private volatile DownloadDao _downloadDao;

  private volatile UserSearchesDao _userSearchesDao;

  private volatile DownloadStatusDao _downloadStatusDao;

  /**
   * Wraps the create, drop, open and check steps in one callback and returns the helper that
   * config.a builds from it.
   */
  @Override
  protected d0.d_2 f(androidx.room.c_2 config) {
    final androidx.room.k_2 _openCallback = new androidx.room.k_2(config, new androidx.room.k_2.a_2(12) {
      @Override
      public void a(d0.b_2 _db) {
        // IF NOT EXISTS leaves an existing table untouched, so a column change here also needs the
        // matching entry in the expected maps below or the check fails.
        _db.q("CREATE TABLE IF NOT EXISTS `user` (`userAssets` TEXT NOT NULL, `email` TEXT NOT NULL, `id` INTEGER NOT NULL, `registrationDate` INTEGER NOT NULL, `username` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.q("CREATE TABLE IF NOT EXISTS `favorites` (`fId` INTEGER NOT NULL, `favorite` TEXT NOT NULL, PRIMARY KEY(`fId`))");
        // This is the only table with AUTOINCREMENT, so SQLite never hands out the id of a deleted
        // row again; the other tables' keys carry no such rule.
        _db.q("CREATE TABLE IF NOT EXISTS `user_searches` (`search` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.q("CREATE TABLE IF NOT EXISTS `downloads` (`downloadId` INTEGER NOT NULL, `mixtapeId` INTEGER NOT NULL, `trackId` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, PRIMARY KEY(`downloadId`))");
        _db.q("CREATE TABLE IF NOT EXISTS `download_status` (`mixtapeId` INTEGER NOT NULL, `status` INTEGER NOT NULL, `trackListSize` INTEGER NOT NULL, PRIMARY KEY(`mixtapeId`))");
        _db.q("CREATE TABLE IF NOT EXISTS `current_song` (`currentSongId` INTEGER NOT NULL, PRIMARY KEY(`currentSongId`))");
        _db.q("CREATE TABLE IF NOT EXISTS `playlists` (`pId` INTEGER NOT NULL, `isFavoritePlaylist` INTEGER NOT NULL, `playlist` TEXT NOT NULL, PRIMARY KEY(`pId`))");
        // INSERT OR REPLACE keeps a single row at that id, so running this again overwrites it
        // instead of adding a second row.
        _db.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash literal stored here is the same first literal passed after the callback; keep
        // the two equal when the schema changes.
        _db.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2a77fe24777006d41661e892848d309f')");
      }

      @Override
      public void b(d0.b_2 _db) {
        // IF EXISTS lets this run when some tables were never created; room_master_table is not
        // dropped here.
        _db.q("DROP TABLE IF EXISTS `user`");
        _db.q("DROP TABLE IF EXISTS `favorites`");
        _db.q("DROP TABLE IF EXISTS `user_searches`");
        _db.q("DROP TABLE IF EXISTS `downloads`");
        _db.q("DROP TABLE IF EXISTS `download_status`");
        _db.q("DROP TABLE IF EXISTS `current_song`");
        _db.q("DROP TABLE IF EXISTS `playlists`");
        if (TelneViaDatabase_Impl.this.h != null) {
          // Registered callbacks must not be null
          for (int _i = 0, _size = TelneViaDatabase_Impl.this.h.size(); _i < _size; _i++) {
            Objects.requireNonNull(TelneViaDatabase_Impl.this.h.get(_i));
          }
        }
      }

      @Override
      protected void c(d0.b_2 _db) {
        if (TelneViaDatabase_Impl.this.h != null) {
          // A null list skips the loop; a null entry throws NullPointerException.
          for (int _i = 0, _size = TelneViaDatabase_Impl.this.h.size(); _i < _size; _i++) {
            Objects.requireNonNull(TelneViaDatabase_Impl.this.h.get(_i));
          }
        }
      }

      @Override
      public void d(d0.b_2 _db) {
        TelneViaDatabase_Impl.this.a = _db;
        TelneViaDatabase_Impl.this.r(_db);
        if (TelneViaDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = TelneViaDatabase_Impl.this.h.size(); _i < _size; _i++) {
            Objects.requireNonNull(TelneViaDatabase_Impl.this.h.get(_i));
          }
        }
      }

      @Override
      public void e(d0.b_2 _db) {
        // Drop leftover FTS content sync triggers
        final ArrayList<String> _existingTriggers = new ArrayList<String>();
        // Names are gathered and the cursor closed before any DROP, so no trigger is dropped while
        // the sqlite_master scan is still open.
        Cursor _cursor = _db.q0("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
          while (_cursor.moveToNext()) {
            _existingTriggers.add(_cursor.getString(0));
          }
        } finally {
          _cursor.close();
        }
        for (String _trigger : _existingTriggers) {
          // Only triggers with this prefix are dropped; every other trigger is kept.
          if (_trigger.startsWith("room_fts_content_sync_")) {
            _db.q("DROP TRIGGER IF EXISTS " + _trigger);
          }
        }
      }

      @Override
      protected androidx.room.k_2.b_2 f(d0.b_2 _db) {
        // Compares each table as found on disk with the expected columns, and returns on the first
        // mismatch, so later tables go unchecked in that run.
        final HashMap<String, c0.d_2.a_2> _columnsUser = new HashMap<String, c0.d_2.a_2>(5);
        _columnsUser.put("userAssets", new c0.d_2.a_2("userAssets", "TEXT", true, 0, null, 1));
        _columnsUser.put("email", new c0.d_2.a_2("email", "TEXT", true, 0, null, 1));
        // The fourth argument is 1 exactly for the column declared PRIMARY KEY in the CREATE
        // statement, and 0 elsewhere; changing a key means changing both places.
        _columnsUser.put("id", new c0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsUser.put("registrationDate", new c0.d_2.a_2("registrationDate", "INTEGER", true, 0, null, 1));
        _columnsUser.put("username", new c0.d_2.a_2("username", "TEXT", true, 0, null, 1));
        // No table declares foreign keys or indices, so every expected set is empty; adding one in
        // SQL without adding it here makes the check fail.
        final HashSet<c0.d_2.b_2> _foreignKeysUser = new HashSet<c0.d_2.b_2>(0);
        final HashSet<c0.d_2.d_3> _indicesUser = new HashSet<c0.d_2.d_3>(0);
        final c0.d_2 _infoUser = new c0.d_2("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final c0.d_2 _existingUser = c0.d_2.a(_db, "user");
        if (!_infoUser.equals(_existingUser)) {
          // The message names the table and its model class, then prints both the expected and the
          // found layout.
          return new androidx.room.k_2.b_2(false, "user(com.telnevia.mobile.data.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, c0.d_2.a_2> _columnsFavorites = new HashMap<String, c0.d_2.a_2>(2);
        _columnsFavorites.put("fId", new c0.d_2.a_2("fId", "INTEGER", true, 1, null, 1));
        _columnsFavorites.put("favorite", new c0.d_2.a_2("favorite", "TEXT", true, 0, null, 1));
        final HashSet<c0.d_2.b_2> _foreignKeysFavorites = new HashSet<c0.d_2.b_2>(0);
        final HashSet<c0.d_2.d_3> _indicesFavorites = new HashSet<c0.d_2.d_3>(0);
        final c0.d_2 _infoFavorites = new c0.d_2("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites);
        final c0.d_2 _existingFavorites = c0.d_2.a(_db, "favorites");
        if (!_infoFavorites.equals(_existingFavorites)) {
          return new androidx.room.k_2.b_2(false, "favorites(com.telnevia.mobile.data.model.LocalFavorite).\n"
                  + " Expected:\n" + _infoFavorites + "\n"
                  + " Found:\n" + _existingFavorites);
        }
        final HashMap<String, c0.d_2.a_2> _columnsUserSearches = new HashMap<String, c0.d_2.a_2>(2);
        _columnsUserSearches.put("search", new c0.d_2.a_2("search", "TEXT", true, 0, null, 1));
        _columnsUserSearches.put("id", new c0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        final HashSet<c0.d_2.b_2> _foreignKeysUserSearches = new HashSet<c0.d_2.b_2>(0);
        final HashSet<c0.d_2.d_3> _indicesUserSearches = new HashSet<c0.d_2.d_3>(0);
        final c0.d_2 _infoUserSearches = new c0.d_2("user_searches", _columnsUserSearches, _foreignKeysUserSearches, _indicesUserSearches);
        final c0.d_2 _existingUserSearches = c0.d_2.a(_db, "user_searches");
        if (!_infoUserSearches.equals(_existingUserSearches)) {
          return new androidx.room.k_2.b_2(false, "user_searches(com.telnevia.mobile.data.model.UserSearches).\n"
                  + " Expected:\n" + _infoUserSearches + "\n"
                  + " Found:\n" + _existingUserSearches);
        }
        final HashMap<String, c0.d_2.a_2> _columnsDownloads = new HashMap<String, c0.d_2.a_2>(4);
        _columnsDownloads.put("downloadId", new c0.d_2.a_2("downloadId", "INTEGER", true, 1, null, 1));
        _columnsDownloads.put("mixtapeId", new c0.d_2.a_2("mixtapeId", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("trackId", new c0.d_2.a_2("trackId", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("isCompleted", new c0.d_2.a_2("isCompleted", "INTEGER", true, 0, null, 1));
        final HashSet<c0.d_2.b_2> _foreignKeysDownloads = new HashSet<c0.d_2.b_2>(0);
        final HashSet<c0.d_2.d_3> _indicesDownloads = new HashSet<c0.d_2.d_3>(0);
        final c0.d_2 _infoDownloads = new c0.d_2("downloads", _columnsDownloads, _foreignKeysDownloads, _indicesDownloads);
        final c0.d_2 _existingDownloads = c0.d_2.a(_db, "downloads");
        if (!_infoDownloads.equals(_existingDownloads)) {
          return new androidx.room.k_2.b_2(false, "downloads(com.telnevia.mobile.data.model.Download).\n"
                  + " Expected:\n" + _infoDownloads + "\n"
                  + " Found:\n" + _existingDownloads);
        }
        final HashMap<String, c0.d_2.a_2> _columnsDownloadStatus = new HashMap<String, c0.d_2.a_2>(3);
        _columnsDownloadStatus.put("mixtapeId", new c0.d_2.a_2("mixtapeId", "INTEGER", true, 1, null, 1));
        _columnsDownloadStatus.put("status", new c0.d_2.a_2("status", "INTEGER", true, 0, null, 1));
        _columnsDownloadStatus.put("trackListSize", new c0.d_2.a_2("trackListSize", "INTEGER", true, 0, null, 1));
        final HashSet<c0.d_2.b_2> _foreignKeysDownloadStatus = new HashSet<c0.d_2.b_2>(0);
        final HashSet<c0.d_2.d_3> _indicesDownloadStatus = new HashSet<c0.d_2.d_3>(0);
        final c0.d_2 _infoDownloadStatus = new c0.d_2("download_status", _columnsDownloadStatus, _foreignKeysDownloadStatus, _indicesDownloadStatus);
        final c0.d_2 _existingDownloadStatus = c0.d_2.a(_db, "download_status");
        if (!_infoDownloadStatus.equals(_existingDownloadStatus)) {
          return new androidx.room.k_2.b_2(false, "download_status(com.telnevia.mobile.data.model.DownloadStatus).\n"
                  + " Expected:\n" + _infoDownloadStatus + "\n"
                  + " Found:\n" + _existingDownloadStatus);
        }
        final HashMap<String, c0.d_2.a_2> _columnsCurrentSong = new HashMap<String, c0.d_2.a_2>(1);
        _columnsCurrentSong.put("currentSongId", new c0.d_2.a_2("currentSongId", "INTEGER", true, 1, null, 1));
        final HashSet<c0.d_2.b_2> _foreignKeysCurrentSong = new HashSet<c0.d_2.b_2>(0);
        final HashSet<c0.d_2.d_3> _indicesCurrentSong = new HashSet<c0.d_2.d_3>(0);
        final c0.d_2 _infoCurrentSong = new c0.d_2("current_song", _columnsCurrentSong, _foreignKeysCurrentSong, _indicesCurrentSong);
        final c0.d_2 _existingCurrentSong = c0.d_2.a(_db, "current_song");
        if (!_infoCurrentSong.equals(_existingCurrentSong)) {
          return new androidx.room.k_2.b_2(false, "current_song(com.telnevia.mobile.data.model.CurrentSongPlaying).\n"
                  + " Expected:\n" + _infoCurrentSong + "\n"
                  + " Found:\n" + _existingCurrentSong);
        }
        final HashMap<String, c0.d_2.a_2> _columnsPlaylists = new HashMap<String, c0.d_2.a_2>(3);
        _columnsPlaylists.put("pId", new c0.d_2.a_2("pId", "INTEGER", true, 1, null, 1));
        _columnsPlaylists.put("isFavoritePlaylist", new c0.d_2.a_2("isFavoritePlaylist", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("playlist", new c0.d_2.a_2("playlist", "TEXT", true, 0, null, 1));
        final HashSet<c0.d_2.b_2> _foreignKeysPlaylists = new HashSet<c0.d_2.b_2>(0);
        final HashSet<c0.d_2.d_3> _indicesPlaylists = new HashSet<c0.d_2.d_3>(0);
        final c0.d_2 _infoPlaylists = new c0.d_2("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
        final c0.d_2 _existingPlaylists = c0.d_2.a(_db, "playlists");
        if (!_infoPlaylists.equals(_existingPlaylists)) {
          return new androidx.room.k_2.b_2(false, "playlists(com.telnevia.mobile.data.model.LocalPlaylist).\n"
                  + " Expected:\n" + _infoPlaylists + "\n"
                  + " Found:\n" + _existingPlaylists);
        }
        // Reached only when all seven tables match.
        return new androidx.room.k_2.b_2(true, null);
      }
    }, "2a77fe24777006d41661e892848d309f", "b4fc90d95509a614463b6eaed492aa09");
    final d0.d_2.b_2.a_2 _sqliteConfigBuilder = d0.d_2.b_2.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final d0.d_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final d0.d_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.h_2 e() {
    // Both maps are empty, and the seven names match the created tables in the same order; a new
    // table must be added here as well.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.h_2(this, _shadowTablesMap, _viewTables, "user","favorites","user_searches","downloads","download_status","current_song","playlists");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> l() {
    // Every DAO maps to an empty list; there are seven entries, one per DAO field.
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
  public UserDao getSettingsDao() {
    // Double-checked locking: the fast path skips the lock once the field is set, and the second
    // check under synchronized(this) means only one instance is ever created.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public DownloadDao getCacheDao() {
    // Same lazy pattern as above, locking on this database object.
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
  public FavoritesDao getTrackDao() {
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
  public DownloadStatusDao getPlaylistDao() {
    // Same lazy pattern; every getter shares the single lock on this, so first calls to different
    // getters wait for each other.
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
  public PlaylistDao getPlaylistTrackDao() {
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
  public CurrentSongDao getFavoriteDao() {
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
  public UserSearchesDao getDownloadStatusDao() {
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
