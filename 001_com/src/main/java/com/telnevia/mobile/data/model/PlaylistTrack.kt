/*
 * Holds one track of a playlist, parsed from JSON by Gson under the SerializedName keys, and
 * flattens it into an Android Parcel and back. writeToParcel and createFromParcel must walk the
 * ten constructor values in one order with matching types. The nested assets sit between the
 * downloads flag and the mixtape id. A change on one side needs the same change on the other.
 */
package com.telnevia.mobile.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class PlaylistTrack(
        @SerializedName("id") val id: Int,
        @SerializedName("media_url") val mediaUrl: String,
        @SerializedName("position") val position: Int,
        @SerializedName("title") val title: String,
        @SerializedName("playtime") val playtime: Float,
        @SerializedName("artists") val artists: String,
        @SerializedName("mixtape_title") val mixtapeTitle: String,
        @SerializedName("allow_downloads") val allowDownloads: Boolean,
        @SerializedName("assets") val assets: Assets,
        @SerializedName("mixtape_id") val mixtapeId: Int
) : Serializable, Parcelable {

    /**
     * These three flags live outside the constructor. A parcel round trip or a data-class copy
     * resets them, and equals and hashCode ignore them.
     */
    var isSelected: Boolean = false
    var localPath: String? = null
    var isCached: Boolean = false
    val trackId: Int get() = id

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(mediaUrl)
        out.writeInt(position)
        out.writeString(title)
        out.writeFloat(playtime)
        out.writeString(artists)
        out.writeString(mixtapeTitle)
        // The flag travels as 1 or 0 and reads back as true for any non-zero int.
        out.writeInt(if (allowDownloads) 1 else 0)
        assets.writeToParcel(out, flags)
        out.writeInt(mixtapeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlaylistTrack> {
        override fun createFromParcel(parcel: Parcel): PlaylistTrack {
            return PlaylistTrack(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readFloat(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcelableCreator<Assets>().createFromParcel(parcel),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<PlaylistTrack?> {
            return arrayOfNulls(size)
        }
    }
}
