/*
 * Saves and lists favourite mixtapes; because fId is the key, inserting a mixtape that is already
 * kept replaces its stored copy.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telnevia.mobile.data.model.LocalFavorite

@Dao
interface FavoritesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(favorite: LocalFavorite)

    @Query("SELECT * FROM favorites")
    fun getAll(): List<LocalFavorite>
}
