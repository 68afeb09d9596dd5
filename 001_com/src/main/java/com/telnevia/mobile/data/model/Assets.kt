/*
 * Holds an item's three cover image strings parsed by Gson and passes them across Intents or Java
 * serialization, with size-named accessors.
 */
package com.telnevia.mobile.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Parcelize
data class Assets(
    @SerializedName("cover_front") val coverFront: String,
    @SerializedName("cover_front_large") val coverFrontLarge: String,
    @SerializedName("cover_front_medium") val coverFrontMedium: String
) : Serializable, Parcelable {
    /**
     * small and imageUrl() both return cover_front; large is cover_front_large.
     */
    val small: String get() = coverFront
    val medium: String get() = coverFrontMedium
    val large: String get() = coverFrontLarge
    fun imageUrl(): String = coverFront
}
