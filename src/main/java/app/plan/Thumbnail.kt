package app.plan

import com.google.gson.annotations.SerializedName

/**
 * Decodes an image entry. Only url is public, so desc, width and height are readable only inside
 * this class.
 */
data class Thumbnail(
    @SerializedName("desc")
    private val desc: String,
    @SerializedName("height")
    private val height: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    private val width: Int
)
