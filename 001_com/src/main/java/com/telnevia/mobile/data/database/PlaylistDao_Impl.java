/*
 * Room DAO for stored playlists, each row holding an integer id, a favourite flag and the Playlist
 * as JSON text. insert binds the flag as 1 or 0, serialises the Playlist with Converters.toJson,
 * and writes or replaces the row in a transaction. getAll reads every row, turns the flag back
 * into a boolean and parses the JSON with Converters.toPlaylist.
 */
package com.telnevia.mobile.data.database;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.telnevia.mobile.data.model.LocalPlaylist;
import dao.PlaylistDao;
import java.util.ArrayList;
import java.util.List;

public final class PlaylistDao_Impl implements PlaylistDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocalPlaylist> __insertionAdapterOfLocalPlaylist;

  public PlaylistDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalPlaylist = new EntityInsertionAdapter<LocalPlaylist>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that clashes on a key, where a plain insert would fail.
        return "INSERT OR REPLACE INTO `playlists` (`pId`,`isFavoritePlaylist`,`playlist`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalPlaylist value) {
        stmt.bindLong(1, value.getPId());
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and read back as true for
        // any non-zero value.
        stmt.bindLong(2, value.isFavoritePlaylist() ? 1 : 0);
        // The whole Playlist is kept as JSON text in one column.
        stmt.bindString(3, Converters.toJson(value.getPlaylist()));
      }
    };
  }

  @Override
  public void insert(final LocalPlaylist playlist) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A throw here skips setTransactionSuccessful, so endTransaction rolls the write back.
      __insertionAdapterOfLocalPlaylist.insert(playlist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocalPlaylist> getAll() {
    final String _sql = "SELECT * FROM playlists";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
      final int _cursorIndexOfIsFavoritePlaylist = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavoritePlaylist");
      final int _cursorIndexOfPlaylist = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<LocalPlaylist> _result = new ArrayList<LocalPlaylist>(_cursor.getCount());
      // There is no ORDER BY, so the list follows whatever order SQLite returns.
      while(_cursor.moveToNext()) {
        _result.add(new LocalPlaylist(_cursor.getInt(_cursorIndexOfPId), _cursor.getInt(_cursorIndexOfIsFavoritePlaylist) != 0, Converters.toPlaylist(_cursor.getString(_cursorIndexOfPlaylist))));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
