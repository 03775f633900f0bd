/*
 * Describes one image by URL, description text and integer width and height; CoverPic2 uses it for
 * both main and thumbnail.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

data class CoverPicDesc(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("height")
    val height: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
)
