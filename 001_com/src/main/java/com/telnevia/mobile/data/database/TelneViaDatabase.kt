/*
 * Defines the Room database that hands out one DAO each for downloads, download status, playlists,
 * users, searches, favorites and the current song. It also defines a single migration that moves a
 * version 8 schema straight to version 12.
 */
package com.telnevia.mobile.data.database

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import dao.CurrentSongDao
import dao.DownloadDao
import dao.DownloadStatusDao
import dao.FavoritesDao
import dao.PlaylistDao
import dao.UserDao
import dao.UserSearchesDao

abstract class TelneViaDatabase : RoomDatabase() {
    abstract fun getDownloadDao(): DownloadDao

    abstract fun getDownloadStatusDao(): DownloadStatusDao

    abstract fun getPlaylistDao(): PlaylistDao

    abstract fun getUserDao(): UserDao

    abstract fun getUserSearchesDao(): UserSearchesDao

    abstract fun getFavoritesDao(): FavoritesDao

    abstract fun getCurrentSongDao(): CurrentSongDao

    companion object {
        /**
         * One step covers 8 to 12, so the intermediate versions need no migrations of their own.
         */
        val MIGRATION_8_12: Migration =
            object : Migration(8, 12) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Existing download_status rows get trackListSize = -2, as NOT NULL needs a
                    // default.
                    database.execSQL(
                        "ALTER TABLE download_status " +
                            "ADD COLUMN trackListSize INTEGER NOT NULL DEFAULT -2"
                    )

                    // IF NOT EXISTS keeps the migration from failing when a playlists table is
                    // already present.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `playlists` (`playlist` TEXT NOT NULL, `pId` INTEGER PRIMARY KEY NOT NULL,`isFavoritePlaylist` INTEGER NOT NULL)"
                    )
                }
            }
    }
}
