/*
 * Pairs a main and a thumbnail PicInfo with a PDF flag, as Gson decodes a cover picture.
 */
package app.listing.model

import com.google.gson.annotations.SerializedName

data class CoverPic(
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: PicInfo,
    @SerializedName("thumbnail")
    val thumbnail: PicInfo
)
