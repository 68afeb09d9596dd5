package com.telnevia.mobile.player

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.telnevia.mobile.data.model.Assets

data class Song(
    private val songId: Int,
    private val songRemoteUri: Uri,
    private var songLocalUri: Uri?,
    private val songName: String,
    private val songArtist: String,
    private val songAlbum: String,
    private val songCoverArt: Assets,
    private val songPlaytime: Int,
    private val songPosition: Int,
    private val songIsDownloable: Boolean,
    private val mixtapeId: Int
) : Parcelable {

    /**
     * Arguments follow writeToParcel field for field. Reordering either side shifts every later
     * read onto the wrong field.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(Song::class.java.classLoader)!!,
        parcel.readParcelable(Song::class.java.classLoader),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        Assets.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt()
    )

    fun getMixtapeId() = mixtapeId

    fun getSongAlbum() = songAlbum

    fun getSongArtist() = songArtist

    fun getSongCoverArt() = songCoverArt

    fun getSongId() = songId

    fun isSongDownloadable() = songIsDownloable

    fun getSongLocalUri() = songLocalUri

    fun getSongName() = songName

    fun getSongPlaytime() = songPlaytime

    fun getSongPosition() = songPosition

    fun getSongRemoteUri(): Uri = songRemoteUri

    /**
     * This is the only mutable field. Because it is a data class property, changing it also
     * changes equals and hashCode.
     */
    fun setSongLocalUri(uri: Uri?) {
        songLocalUri = uri
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(songId)
        out.writeParcelable(songRemoteUri, flags)
        out.writeParcelable(songLocalUri, flags)
        out.writeString(songName)
        out.writeString(songArtist)
        out.writeString(songAlbum)
        // Cover art is written inline with no class marker, so the reader calls Assets.CREATOR
        // directly instead of readParcelable.
        songCoverArt.writeToParcel(out, flags)
        out.writeInt(songPlaytime)
        out.writeInt(songPosition)
        // Stored as an Int, 1 or 0. Any nonzero value reads back as true.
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
