/*
 * Holds up to four playlist cover strings from keys cover1 to cover4 and renames them with
 * size-style accessors.
 */
package com.telnevia.mobile.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Parcelize
data class PlaylistAssets(
    @SerializedName("cover1") val coverOne: String,
    @SerializedName("cover2") val coverTwo: String,
    @SerializedName("cover3") val coverThree: String,
    @SerializedName("cover4") val coverFour: String
) : Serializable, Parcelable {
    /**
     * The mapping follows no size order: coverFront returns cover4 and coverFrontSmall returns
     * cover2.
     */
    val coverFrontLarge: String get() = coverOne
    val coverFrontSmall: String get() = coverTwo
    val coverFrontMedium: String get() = coverThree
    val coverFront: String get() = coverFour
}
