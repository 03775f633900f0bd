/*
 * Same JSON fields as Main, but only url is public, so callers read just that.
 */
package app.listing

import com.google.gson.annotations.SerializedName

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
