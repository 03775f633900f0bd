/*
 * Holds a thumbnail's URL and description, with its width and height as integers.
 */
package app.contact

import com.google.gson.annotations.SerializedName

data class Thumbnail(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("height")
    val height: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
)
