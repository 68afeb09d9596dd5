package com.telnevia.mobile.data.model

import com.google.gson.annotations.SerializedName

/** The content server's answer to a registered play: the track's plays so far. */
data class PlayCount(
    @SerializedName("track_id") val trackId: Int,
    @SerializedName("plays") val plays: Long
)
