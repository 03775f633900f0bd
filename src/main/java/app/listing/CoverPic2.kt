/*
 * Gson-mapped cover picture record: an id, a PDF flag, and main and thumbnail objects.
 */
package app.listing

import com.google.gson.annotations.SerializedName

data class CoverPic2(
    @SerializedName("id")
    val id: String,
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: Main,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail
)
