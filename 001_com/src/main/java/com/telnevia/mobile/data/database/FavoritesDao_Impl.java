/*
 * Room DAO for favourites, each stored as an integer id plus the favourite Item as JSON text.
 * insert turns the Item into text with Converters.toJson and writes or replaces the row in a
 * transaction. getAll reads every row and parses each one back with Converters.toItem.
 */
package com.telnevia.mobile.data.database;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.telnevia.mobile.data.model.LocalFavorite;
import dao.FavoritesDao;
import java.util.ArrayList;
import java.util.List;

public final class FavoritesDao_Impl implements FavoritesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocalFavorite> __insertionAdapterOfLocalFavorite;

  public FavoritesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalFavorite = new EntityInsertionAdapter<LocalFavorite>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that clashes on a key, where a plain insert would fail.
        return "INSERT OR REPLACE INTO `favorites` (`fId`,`favorite`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalFavorite value) {
        stmt.bindLong(1, value.getFId());
        // The Item is kept as JSON in one TEXT column; getAll turns it back with
        // Converters.toItem.
        stmt.bindString(2, Converters.toJson(value.getFavorite()));
      }
    };
  }

  @Override
  public void insert(final LocalFavorite favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A throw here skips setTransactionSuccessful, so endTransaction rolls the write back.
      __insertionAdapterOfLocalFavorite.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocalFavorite> getAll() {
    final String _sql = "SELECT * FROM favorites";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFId = CursorUtil.getColumnIndexOrThrow(_cursor, "fId");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<LocalFavorite> _result = new ArrayList<LocalFavorite>(_cursor.getCount());
      // Rows come back in whatever order SQLite returns them, because the query has no ORDER BY.
      while(_cursor.moveToNext()) {
        _result.add(new LocalFavorite(_cursor.getInt(_cursorIndexOfFId), Converters.toItem(_cursor.getString(_cursorIndexOfFavorite))));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
