/*
 * Stores and reads the current song id in the current_song table through Room. insert writes one
 * row inside a transaction, and get reads back the first row, or null when the table is empty.
 * Both methods hold the database handle given to the constructor.
 */
package com.telnevia.mobile.data.database;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.telnevia.mobile.data.model.CurrentSongPlaying;
import dao.CurrentSongDao;

public final class CurrentSongDao_Impl implements CurrentSongDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CurrentSongPlaying> __insertionAdapterOfCurrentSongPlaying;

  public CurrentSongDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCurrentSongPlaying = new EntityInsertionAdapter<CurrentSongPlaying>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that clashes on a key, where a plain insert would fail.
        return "INSERT OR REPLACE INTO `current_song` (`currentSongId`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CurrentSongPlaying value) {
        stmt.bindLong(1, value.getCurrentSongId());
      }
    };
  }

  @Override
  public void insert(final CurrentSongPlaying song) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCurrentSongPlaying.insert(song);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CurrentSongPlaying get() {
    // LIMIT 1 returns one row even if the table holds several. There is no ORDER BY, so which row
    // comes back is not fixed.
    final String _sql = "SELECT * FROM current_song LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column is found by name, and a missing column throws IllegalArgumentException.
      final int _cursorIndexOfCurrentSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSongId");
      final CurrentSongPlaying _result;
      if(_cursor.moveToFirst()) {
        _result = new CurrentSongPlaying(_cursor.getInt(_cursorIndexOfCurrentSongId));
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
