/*
 * Gson maps a cover image record: a PDF flag plus main and thumbnail images.
 */
package image

import com.google.gson.annotations.SerializedName

data class CoverPic(
    @field:SerializedName("isPdf")
    val isPdf: Boolean,
    @field:SerializedName("main")
    val main: Main,
    @field:SerializedName("thumbnail")
    val thumbnail: Thumbnail
)
