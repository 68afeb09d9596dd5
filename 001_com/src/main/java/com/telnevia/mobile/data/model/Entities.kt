/*
 * Room entity classes, one per table, that the DAOs store and load by primary key. User also
 * carries Gson SerializedName keys, so one class serves both the server's user JSON and the user
 * table. LocalFavorite and LocalPlaylist hold a whole Item or Playlist in a single column, which
 * Room can store only through type converters registered on the database.
 */
package com.telnevia.mobile.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

// The rows of TelneViaDatabase's seven tables (see TelneViaDatabase_Impl for their columns).

/** The signed-in user; userAssets holds the address of the user's picture. */
@Entity(tableName = "user")
data class User(
    @SerializedName("user_assets") val userAssets: String,
    @SerializedName("email") val email: String,
    @PrimaryKey @SerializedName("id") val id: Int,
    @SerializedName("registration_date") val registrationDate: Long,
    @SerializedName("username") val username: String
)

/** A mixtape the user keeps as a favourite, stored whole (as JSON) under its id. */
@Entity(tableName = "favorites")
data class LocalFavorite(@PrimaryKey val fId: Int, val favorite: Item)

/**
 * The id defaults to 0, so Room assigns a fresh id on each insert; since generated ids only grow,
 * they give the order in which searches were made.
 */
@Entity(tableName = "user_searches")
data class UserSearches(val search: String, @PrimaryKey(autoGenerate = true) val id: Int = 0)

/** A DownloadManager download of one track; isCompleted once the file is there. */
@Entity(tableName = "downloads")
data class Download(
    @PrimaryKey val downloadId: Long,
    val mixtapeId: Int,
    val trackId: Int,
    val isCompleted: Boolean = false
)

/** A mixtape's download: status 0 while downloading, 1 when trackListSize tracks are saved. */
@Entity(tableName = "download_status")
data class DownloadStatus(@PrimaryKey val mixtapeId: Int, val status: Int, val trackListSize: Int) {
    /** How many tracks the mixtape's download saves (-2: a row from before this was counted, all saved). */
    val downloadedCount: Int get() = trackListSize
}

/**
 * The key is the song id itself, so storing the same id twice keeps a single row.
 */
@Entity(tableName = "current_song")
data class CurrentSongPlaying(@PrimaryKey val currentSongId: Int)

/** A playlist the user made or follows, stored whole (as JSON) under its id. */
@Entity(tableName = "playlists")
data class LocalPlaylist(@PrimaryKey val pId: Int, val isFavoritePlaylist: Boolean, val playlist: Playlist)
