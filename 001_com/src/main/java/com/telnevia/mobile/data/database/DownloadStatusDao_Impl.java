/*
 * Room DAO that keeps one status row per mixtape in download_status: the mixtape id, an integer
 * status and the track list size. insert writes or replaces the row inside a transaction, so a
 * failed write is rolled back. get reads the row for one mixtape id, or returns null when there is
 * none, and always releases its cursor and query.
 */
package com.telnevia.mobile.data.database;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.telnevia.mobile.data.model.DownloadStatus;
import dao.DownloadStatusDao;

public final class DownloadStatusDao_Impl implements DownloadStatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DownloadStatus> __insertionAdapterOfDownloadStatus;

  public DownloadStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadStatus = new EntityInsertionAdapter<DownloadStatus>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that clashes on a key, so writing again does not fail.
        return "INSERT OR REPLACE INTO `download_status` (`mixtapeId`,`status`,`trackListSize`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadStatus value) {
        // Bind indexes 1 to 3 follow the column list in the INSERT; changing one means changing
        // the other.
        stmt.bindLong(1, value.getMixtapeId());
        stmt.bindLong(2, value.getStatus());
        stmt.bindLong(3, value.getTrackListSize());
      }
    };
  }

  @Override
  public void insert(final DownloadStatus status) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadStatus.insert(status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DownloadStatus get(final int mixtapeId) {
    final String _sql = "SELECT * FROM download_status WHERE mixtapeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The mixtape id is bound as a parameter, not pasted into the SQL text.
    _statement.bindLong(_argIndex, mixtapeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the table's column order does not matter, and a missing
      // column throws.
      final int _cursorIndexOfMixtapeId = CursorUtil.getColumnIndexOrThrow(_cursor, "mixtapeId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTrackListSize = CursorUtil.getColumnIndexOrThrow(_cursor, "trackListSize");
      final DownloadStatus _result;
      // Only the first matching row is read.
      if(_cursor.moveToFirst()) {
        _result = new DownloadStatus(_cursor.getInt(_cursorIndexOfMixtapeId), _cursor.getInt(_cursorIndexOfStatus), _cursor.getInt(_cursorIndexOfTrackListSize));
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
