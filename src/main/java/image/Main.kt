/*
 * Gson maps one image: its URL, description, width and height.
 */
package image

import com.google.gson.annotations.SerializedName

data class Main(
    @field:SerializedName("desc")
    val desc: String,
    @field:SerializedName("height")
    val height: Int,
    @field:SerializedName("url")
    val url: String,
    @field:SerializedName("width")
    val width: Int
)
