package com.telnevia.mobile.data.model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

import n4.b_2

data class Track(
    @b_2("id") val id: Int,
    @b_2("media_url") val mediaUrl: String,
    @b_2("position") val position: Int,
    @b_2("title") val title: String,
    @b_2("playtime") val playtime: Float
) : Serializable, Parcelable {

    /**
     * These flags are not parcelled and are outside equals and hashCode. They reset to defaults on
     * unparcel.
     */
    var isSelected: Boolean = false
    var localPath: String? = null
    var isCached: Boolean = false

    /**
     * Must stay in the same order as the reads in createFromParcel.
     */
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

    companion object CREATOR : Parcelable.Creator<Track> {
        /**
         * Reads mirror writeToParcel field for field. Adding a field means changing both.
         */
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
