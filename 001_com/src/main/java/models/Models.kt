package models

import com.google.gson.annotations.SerializedName
import com.telnevia.mobile.data.model.Item

/** A browse section (the content server's GET /api/sections): its id, name and mixtapes. */
data class BrowseSection(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("mixtapes") val mixtapes: List<Item>
)

/** A mixtape's comment; replyTo is the comment it answers (0: none). */
data class Comment(
    @SerializedName("id") val id: Long,
    @SerializedName("author") val author: String,
    @SerializedName("text") val text: String,
    @SerializedName("reply_to") val replyTo: Long,
    @SerializedName("created_at") val createdAt: Long
)
