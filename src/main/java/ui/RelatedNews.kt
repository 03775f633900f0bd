package ui

import com.google.gson.annotations.SerializedName

/** A news article about the estate: its title, opening text, date, pictures and the link that opens it. */
data class RelatedNews(
    @SerializedName("detail_url")
    val detailUrl: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("photos")
    val photos: List<RelatedNewsPhoto>
)

data class RelatedNewsPhoto(
    @SerializedName("url")
    val url: String
)
