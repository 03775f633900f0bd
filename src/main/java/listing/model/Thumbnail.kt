/*
 * Gson-mapped thumbnail image record: an optional description, URL, and pixel width and height.
 */
package listing.model

import com.google.gson.annotations.SerializedName

data class Thumbnail(
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("height")
    val height: Int?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("width")
    val width: Int?
)
