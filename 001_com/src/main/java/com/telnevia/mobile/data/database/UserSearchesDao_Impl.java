/*
 * Room DAO for saved search strings. insert adds one search with its id inside a transaction, and
 * getRecent returns up to a given number of rows, highest id first. The search text and id are the
 * only columns.
 */
package com.telnevia.mobile.data.database;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.telnevia.mobile.data.model.UserSearches;
import dao.UserSearchesDao;
import java.util.ArrayList;
import java.util.List;

public final class UserSearchesDao_Impl implements UserSearchesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserSearches> __insertionAdapterOfUserSearches;

  public UserSearchesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserSearches = new EntityInsertionAdapter<UserSearches>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a search built with id 0 does not store a
        // literal 0, while any other id is stored as given. OR ABORT makes a constraint clash
        // throw instead of replacing the row.
        return "INSERT OR ABORT INTO `user_searches` (`search`,`id`) VALUES (?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSearches value) {
        stmt.bindString(1, value.getSearch());
        stmt.bindLong(2, value.getId());
      }
    };
  }

  @Override
  public void insert(final UserSearches search) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, endTransaction rolls it back without marking it successful.
      __insertionAdapterOfUserSearches.insert(search);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UserSearches> getRecent(final int limit) {
    // Example: ids 1 to 8 with limit 5 give 8, 7, 6, 5, 4. A limit of 0 gives an empty list, and
    // in SQLite a negative limit means no limit.
    final String _sql = "SELECT * FROM user_searches ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "search");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Sized to the row count; no rows gives an empty list, not null.
      final List<UserSearches> _result = new ArrayList<UserSearches>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new UserSearches(_cursor.getString(_cursorIndexOfSearch), _cursor.getInt(_cursorIndexOfId)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
