/*
 * Logs every search as a new row, repeats included, and reads the newest back: with ids 1 to 8
 * stored, getRecent(3) returns 8, 7 and 6.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.telnevia.mobile.data.model.UserSearches

@Dao
interface UserSearchesDao {
    @Insert
    fun insert(search: UserSearches)

    /** The latest searches first. */
    @Query("SELECT * FROM user_searches ORDER BY id DESC LIMIT :limit")
    fun getRecent(limit: Int): List<UserSearches>
}
