/*
 * Saves and lists playlists; saving one whose pId is already stored replaces the earlier copy.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telnevia.mobile.data.model.LocalPlaylist

@Dao
interface PlaylistDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(playlist: LocalPlaylist)

    @Query("SELECT * FROM playlists")
    fun getAll(): List<LocalPlaylist>
}
