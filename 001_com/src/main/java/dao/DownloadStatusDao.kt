/*
 * Keeps one download_status row per mixtape: insert with REPLACE overwrites the earlier row for
 * that mixtapeId, and get returns null for a mixtape that was never stored.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telnevia.mobile.data.model.DownloadStatus

@Dao
interface DownloadStatusDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(status: DownloadStatus)

    @Query("SELECT * FROM download_status WHERE mixtapeId = :mixtapeId")
    fun get(mixtapeId: Int): DownloadStatus?
}
