/*
 * Room DAO for the user table. insert writes or replaces a user row in a transaction. getUser
 * reads the first row back, or returns null when the table is empty. Each column is found by name
 * and passed to the User constructor in the same order as the insert's columns.
 */
package com.telnevia.mobile.data.database;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.telnevia.mobile.data.model.User;
import dao.UserDao;

public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The column list order matches bind indexes 1 to 5 below, so changing one means changing
        // both.
        return "INSERT OR REPLACE INTO `user` (`userAssets`,`email`,`id`,`registrationDate`,`username`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        stmt.bindString(1, value.getUserAssets());
        stmt.bindString(2, value.getEmail());
        stmt.bindLong(3, value.getId());
        // registrationDate is bound and read back as a long, while id is read as an int.
        stmt.bindLong(4, value.getRegistrationDate());
        stmt.bindString(5, value.getUsername());
      }
    };
  }

  @Override
  public void insert(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A throw here skips setTransactionSuccessful, so endTransaction rolls the write back.
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public User getUser() {
    // LIMIT 1 with no ORDER BY: if several rows exist, any one of them may come back.
    final String _sql = "SELECT * FROM user LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column name throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfUserAssets = CursorUtil.getColumnIndexOrThrow(_cursor, "userAssets");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRegistrationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationDate");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final User _result;
      if(_cursor.moveToFirst()) {
        // Constructor arguments follow the order of the insert's columns: assets, email, id,
        // registration date, username.
        _result = new User(_cursor.getString(_cursorIndexOfUserAssets), _cursor.getString(_cursorIndexOfEmail), _cursor.getInt(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfRegistrationDate), _cursor.getString(_cursorIndexOfUsername));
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
