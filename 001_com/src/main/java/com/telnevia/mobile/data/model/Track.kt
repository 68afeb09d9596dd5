/*
 * Holds one track parsed from JSON by Gson and flattens its five constructor values into an
 * Android Parcel and back, so writeToParcel and createFromParcel must keep the same order and
 * types.
 */
package com.telnevia.mobile.data.model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class Track(
    @SerializedName("id") val id: Int,
    @SerializedName("media_url") val mediaUrl: String,
    @SerializedName("position") val position: Int,
    @SerializedName("title") val title: String,
    @SerializedName("playtime") val playtime: Float
) : Serializable, Parcelable {

    /**
     * These flags are not part of the constructor. Parcel round trips and data-class copy, equals
     * and hashCode ignore all three, and a round trip or copy resets them to their defaults.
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
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<Track> {
        override fun createFromParcel(parcel: Parcel): Track {
            return Track(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readFloat())
        }

        override fun newArray(size: Int): Array<Track?> {
            return arrayOfNulls(size)
        }
    }
}
