/*
 * Tracks DownloadManager downloads by download id: insert records one, markCompleted flags it, and
 * countCompleted tells how many of a mixtape's tracks have finished.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telnevia.mobile.data.model.Download

@Dao
interface DownloadDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(download: Download)

    @Query("SELECT * FROM downloads WHERE downloadId = :downloadId")
    fun get(downloadId: Long): Download?

    @Query("UPDATE downloads SET isCompleted = 1 WHERE downloadId = :downloadId")
    fun markCompleted(downloadId: Long)

    /**
     * Room stores Booleans as 0 or 1, hence isCompleted = 1; a mixtape with no finished rows gives
     * 0.
     */
    @Query("SELECT COUNT(*) FROM downloads WHERE mixtapeId = :mixtapeId AND isCompleted = 1")
    fun countCompleted(mixtapeId: Int): Int
}
