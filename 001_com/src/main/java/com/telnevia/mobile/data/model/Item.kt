/*
 * Holds one catalog entry parsed by Gson from JSON keys, including its tracks, counters and flags,
 * and can be passed by Parcel or Java serialization.
 */
package com.telnevia.mobile.data.model

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Parcelize
data class Item(
    @SerializedName("artists") val artists: String,
    @SerializedName("assets") val assets: Assets,
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("tracks") var tracks: List<Track>,
    @SerializedName("pageviews") val pageViews: Long,
    @SerializedName("listens") val listens: Long,
    @SerializedName("release_date") val releaseDate: Long,
    @SerializedName("web_url") val webUrl: String,
    @SerializedName("downloads") val downloads: Long,
    @SerializedName("allow_downloads") val allowDownload: Boolean,
    @SerializedName("date_countdown") val dateCountdown: Long,
    @SerializedName("purchase_link") val purchaseLink: String,
    @SerializedName("is_exclusive") val isExclusive: Boolean,
    @SerializedName("is_sponsored") val isSponsored: Boolean,
    @SerializedName("is_official") val isOfficial: Boolean
) : Serializable, Parcelable {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; after a Parcel
     * round trip it is false again, though Java serialization keeps it.
     */
    @IgnoredOnParcel
    var selected: Boolean = false
    val isAllowDownloads: Boolean get() = allowDownload
}
