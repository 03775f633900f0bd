/*
 * Holds one image's URL, caption and size, with width and height kept as strings that callers must
 * parse.
 */
package app.listing.model

import com.google.gson.annotations.SerializedName

data class PicInfo(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("height")
    val height: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: String
)
