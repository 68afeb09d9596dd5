package com.telnevia.mobile.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import n4.b_2

/**
 * Four cover image strings, all required and non-null by the constructor.
 */
@Parcelize
data class PlaylistAssets(
    @b_2("cover1") val coverOne: String,
    @b_2("cover2") val coverTwo: String,
    @b_2("cover3") val coverThree: String,
    @b_2("cover4") val coverFour: String
) : Parcelable
