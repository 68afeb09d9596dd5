/*
 * Describes one playable track and carries it across a Parcel by hand. The private Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so adding or reordering
 * a field means changing both together.
 */
package com.telnevia.mobile.player

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.telnevia.mobile.data.model.Assets
import kotlinx.parcelize.parcelableCreator

data class Song(
    val songId: Int,
    val songRemoteUri: Uri,
    var songLocalUri: Uri?,
    val songName: String,
    val songArtist: String,
    val songAlbum: String,
    val songCoverArt: Assets,
    val songPlaytime: Int,
    val songPosition: Int,
    val songIsDownloable: Boolean,
    val mixtapeId: Int
) : Parcelable {

    /**
     * The remote URI and the three strings are asserted with !!, so a parcel holding null there
     * throws on read; only the local URI may come back null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(Song::class.java.classLoader)!!,
        parcel.readParcelable(Song::class.java.classLoader),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcelableCreator<Assets>().createFromParcel(parcel),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt()
    )

    val id: Int get() = songId

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(songId)
        out.writeParcelable(songRemoteUri, flags)
        out.writeParcelable(songLocalUri, flags)
        out.writeString(songName)
        out.writeString(songArtist)
        out.writeString(songAlbum)
        // Cover art is written inline rather than through writeParcelable, which matches
        // parcelableCreator reading it back with no class header.
        songCoverArt.writeToParcel(out, flags)
        out.writeInt(songPlaytime)
        out.writeInt(songPosition)
        // Sent as an int, 1 or 0; reading treats any non-zero value as true.
        out.writeInt(if (songIsDownloable) 1 else 0)
        out.writeInt(mixtapeId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Song> {
            override fun createFromParcel(parcel: Parcel) = Song(parcel)

            override fun newArray(size: Int) = arrayOfNulls<Song>(size)
        }
    }
}
