/*
 * Gson model pairing a main picture with its thumbnail, plus a private PDF flag.
 */
package app.detail2

import com.google.gson.annotations.SerializedName

data class CoverPic2(
    @SerializedName("isPdf")
    private val isPdf: Boolean,
    @SerializedName("main")
    val main: PictureInfo,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail
)
