package com.telnevia.mobile.data.model

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import n4.b_2
import java.io.Serializable

@Parcelize
data class Item(
    @b_2("artists") val artists: String,
    @b_2("assets") val assets: Assets,
    @b_2("id") val id: Int,
    @b_2("title") val title: String,
    @b_2("tracks") var tracks: List<Track>,
    @b_2("pageviews") val pageViews: Long,
    @b_2("listens") val listens: Long,
    @b_2("release_date") val releaseDate: Long,
    @b_2("web_url") val webUrl: String,
    @b_2("downloads") val downloads: Long,
    @b_2("allow_downloads") val allowDownload: Boolean,
    @b_2("date_countdown") val dateCountdown: Long,
    @b_2("purchase_link") val purchaseLink: String,
    @b_2("is_exclusive") val isExclusive: Boolean,
    @b_2("is_sponsored") val isSponsored: Boolean,
    @b_2("is_official") val isOfficial: Boolean
) : Serializable, Parcelable {
    /**
     * This is declared outside the constructor, so it is left out of the Parcel, equals, hashCode
     * and copy. An unparcelled Item starts with false.
     */
    @IgnoredOnParcel
    var selected: Boolean = false
}
