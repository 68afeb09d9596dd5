/*
 * Carries a paused playlist, the index of its current track and the playback position across a
 * Parcel, for example as the "restore" extra MainActivity puts on the AudioService intent.
 */
package com.telnevia.mobile.player

import android.os.Parcel
import android.os.Parcelable

data class PausePlayerState(
    val playlist: List<Song>,
    val trackIndex: Int,
    val trackCurrentTime: Long
) : Parcelable {

    /**
     * The song count is read first so List(n) pulls exactly n songs before the index and time,
     * mirroring the order writeToParcel uses.
     */
    private constructor(parcel: Parcel) : this(
        playlist = List(parcel.readInt()) { Song.CREATOR.createFromParcel(parcel) },
        trackIndex = parcel.readInt(),
        trackCurrentTime = parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(playlist.size)
        for (song in playlist) {
            song.writeToParcel(parcel, flags)
        }
        parcel.writeInt(trackIndex)
        parcel.writeLong(trackCurrentTime)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PausePlayerState> {
            override fun createFromParcel(parcel: Parcel) = PausePlayerState(parcel)

            override fun newArray(size: Int): Array<PausePlayerState?> = arrayOfNulls(size)
        }
    }
}
