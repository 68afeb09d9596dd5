/*
 * Holds a user playlist parsed by Gson, with its tracks, timestamps, cover assets and counters,
 * passable by Parcel or Java serialization.
 */
package com.telnevia.mobile.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Parcelize
data class Playlist(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("tracks") val tracks: List<PlaylistTrack>,
    @SerializedName("created_at") val createdAt: Long,
    @SerializedName("updated_at") val updatedAt: Long,
    @SerializedName("assets") val playlistAssets: PlaylistAssets,
    @SerializedName("page_views") val pageViews: Int,
    @SerializedName("listens") val listens: Int,
    @SerializedName("downloads") val downloads: Int,
    @SerializedName("is_public") val isPublic: Boolean,
    @SerializedName("is_favorite_playlist") val isFavoritePlaylist: Boolean,
    @SerializedName("username") val username: String
) : Serializable, Parcelable {
    /**
     * Returns the same object as playlistAssets, but with a nullable type, so callers must handle
     * null.
     */
    val assets: PlaylistAssets? get() = playlistAssets
}
