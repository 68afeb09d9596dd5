package com.telnevia.mobile.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import n4.b_2
import java.io.Serializable

/**
 * As a data class, equality and hashCode compare all twelve fields, including the tracks list and
 * assets.
 */
@Parcelize
data class Playlist(
    @b_2("id") val id: Int,
    @b_2("title") val title: String,
    @b_2("tracks") val tracks: List<PlaylistTrack>,
    @b_2("created_at") val createdAt: Long,
    @b_2("updated_at") val updatedAt: Long,
    @b_2("assets") val playlistAssets: PlaylistAssets,
    @b_2("page_views") val pageViews: Int,
    @b_2("listens") val listens: Int,
    @b_2("downloads") val downloads: Int,
    @b_2("is_public") val isPublic: Boolean,
    @b_2("is_favorite_playlist") val isFavoritePlaylist: Boolean,
    @b_2("username") val username: String
) : Serializable, Parcelable
