package com.telnevia.mobile.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import n4.b_2

/**
 * The front cover in three sizes; every field is a required non-null String.
 */
@Parcelize
data class Assets(
    @b_2("cover_front") val coverFront: String,
    @b_2("cover_front_large") val coverFrontLarge: String,
    @b_2("cover_front_medium") val coverFrontMedium: String
) : Parcelable
