/*
 * Room DAO for the downloads table, where each row links a download id to a mixtape, a track and a
 * completion flag. insert writes or replaces a row, markCompleted sets the flag on one download,
 * get reads a row back by id, and countCompleted counts finished downloads for a mixtape. The flag
 * is stored as 1 or 0 and read back as true for any non-zero value. Writes run inside a
 * transaction, while reads run one query and always close their cursor.
 */
package com.telnevia.mobile.data.database;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.telnevia.mobile.data.model.Download;
import dao.DownloadDao;

public final class DownloadDao_Impl implements DownloadDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Download> __insertionAdapterOfDownload;

  /**
   * One compiled UPDATE statement is reused across calls. Each acquire must be matched by a
   * release, which the finally in markCompleted ensures.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkCompleted;

  public DownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownload = new EntityInsertionAdapter<Download>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `downloads` (`downloadId`,`mixtapeId`,`trackId`,`isCompleted`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Download value) {
        stmt.bindLong(1, value.getDownloadId());
        stmt.bindLong(2, value.getMixtapeId());
        stmt.bindLong(3, value.getTrackId());
        // SQLite has no boolean type, so the flag is bound as 1 or 0.
        stmt.bindLong(4, value.isCompleted() ? 1 : 0);
      }
    };
    this.__preparedStmtOfMarkCompleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE downloads SET isCompleted = 1 WHERE downloadId = ?";
      }
    };
  }

  @Override
  public void insert(final Download download) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, the transaction is not marked successful and is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownload.insert(download);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markCompleted(final long downloadId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts and handed back only after the
    // transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkCompleted.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, downloadId);
    __db.beginTransaction();
    try {
      // An id that matches no row updates nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkCompleted.release(_stmt);
    }
  }

  @Override
  public Download get(final long downloadId) {
    final String _sql = "SELECT * FROM downloads WHERE downloadId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfMixtapeId = CursorUtil.getColumnIndexOrThrow(_cursor, "mixtapeId");
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
      final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted");
      final Download _result;
      // An id with no row gives null.
      if(_cursor.moveToFirst()) {
        _result = new Download(_cursor.getLong(_cursorIndexOfDownloadId), _cursor.getInt(_cursorIndexOfMixtapeId), _cursor.getInt(_cursorIndexOfTrackId), _cursor.getInt(_cursorIndexOfIsCompleted) != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countCompleted(final int mixtapeId) {
    // COUNT(*) always yields one row. Example: a mixtape with three downloads, two of them
    // completed, gives 2, and a mixtape with none gives 0.
    final String _sql = "SELECT COUNT(*) FROM downloads WHERE mixtapeId = ? AND isCompleted = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mixtapeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // Reached only if the cursor has no row at all.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
