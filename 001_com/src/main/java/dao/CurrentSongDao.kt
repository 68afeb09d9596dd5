/*
 * Stores and reads the id of the current song in the current_song table.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telnevia.mobile.data.model.CurrentSongPlaying

@Dao
interface CurrentSongDao {
    /**
     * REPLACE only overwrites a row that has the same currentSongId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(song: CurrentSongPlaying)

    /**
     * Null when the table is empty.
     */
    @Query("SELECT * FROM current_song LIMIT 1")
    fun get(): CurrentSongPlaying?
}
